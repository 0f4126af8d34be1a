/*
 * A Dagger factory for MixpanelTracker. Each get() calls createInstance, which pulls fresh values
 * from the three providers and builds a new tracker; nothing is cached. The static create builds
 * the factory from the same providers.
 */
package com.cytaza.chime.common.store;

import android.app.Application;

import com.google.common.base.Optional;
import com.cytaza.chime.common.log.Logger2;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates {@link MixpanelTracker} instances from the injected providers.
 */
public final class ServiceFactory implements Factory<MixpanelTracker> {

	private final Provider<Application> application;
	private final Provider<Optional<MixpanelAPI>> optionalMixpanel;
	/**
	 * Supplies the Logger2 passed as the tracker's third constructor argument.
	 */
	private final Provider<Logger2> settingsProvider;

	@Override
	public MixpanelTracker get() {
		return createInstance();
	}

	public ServiceFactory(Provider<Application> application,
						  Provider<Optional<MixpanelAPI>> optionalMixpanel,
						  Provider<Logger2> settingsProvider)
	{
		// Assertions run only when the JVM enables them; otherwise a null provider is accepted
		// here and fails later, in createInstance.
		assert application != null;
		this.application = application;
		assert optionalMixpanel != null;
		this.optionalMixpanel = optionalMixpanel;
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
	}

	public MixpanelTracker createInstance() {
		return new MixpanelTracker(application.get(), optionalMixpanel.get(), settingsProvider.get());
	}

	public static Factory<MixpanelTracker> create(Provider<Application> application,
											  Provider<Optional<MixpanelAPI>> optionalMixpanel,
											  Provider<Logger2> settingsProvider)
	{
		return new ServiceFactory(application, optionalMixpanel, settingsProvider);
	}

}
