package com.cytaza.chime.common.store;

import android.app.Application;

import com.google.a.a.k;
import com.cytaza.chime.common.log.Logger2;

import a.a.b_2;
import c.a.a_2;

/**
 * Creates {@link MixpanelTracker} instances from the injected providers.
 */
public final class ServiceFactory implements b_2<MixpanelTracker> {

	/**
	 * The three sources are held as given and only read in createInstance, never in the
	 * constructor.
	 */
	private final a_2<Application> application;
	private final a_2<k<com.mixpanel.android.mpmetrics.j>> optionalMixpanel;
	private final a_2<Logger2> settingsProvider;

	@Override
	public MixpanelTracker b() {
		return createInstance();
	}

	public ServiceFactory(a_2<Application> application,
						  a_2<k<com.mixpanel.android.mpmetrics.j>> optionalMixpanel,
						  a_2<Logger2> settingsProvider)
	{
		// These asserts only run when JVM assertions are enabled; otherwise a null argument is
		// stored and fails with a NullPointerException on the first createInstance call.
		assert application != null;
		this.application = application;
		assert optionalMixpanel != null;
		this.optionalMixpanel = optionalMixpanel;
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
	}

	/**
	 * Builds a new MixpanelTracker on every call; nothing is cached here.
	 */
	public MixpanelTracker createInstance() {
		return new MixpanelTracker(application.b(), optionalMixpanel.b(), settingsProvider.b());
	}

	public static b_2<MixpanelTracker> create(a_2<Application> application,
											  a_2<k<com.mixpanel.android.mpmetrics.j>> optionalMixpanel,
											  a_2<Logger2> settingsProvider)
	{
		return new ServiceFactory(application, optionalMixpanel, settingsProvider);
	}

}
