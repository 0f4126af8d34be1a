/*
 * Dagger factory that builds a GetVidyoRoomTask on each get(). It passes the logger and service
 * from their providers to the constructor, then runs the members injector on the new instance. The
 * assertions check the three dependencies only when assertions are enabled. The static create
 * method simply wraps construction of the factory.
 */
package com.cytaza.chime.vidyo;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.sdk.client.ChimeService;

public final class GetVidyoRoomTaskFactory implements Factory<GetVidyoRoomTask> {
  private final MembersInjector<GetVidyoRoomTask> membersInjector;
  private final Provider<Logger2> loggerProvider;
  private final Provider<ChimeService> roomServiceProvider;

  public GetVidyoRoomTaskFactory(
      MembersInjector<GetVidyoRoomTask> membersInjector,
      Provider<Logger2> loggerProvider,
      Provider<ChimeService> roomServiceProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert roomServiceProvider != null;
    this.roomServiceProvider = roomServiceProvider;
  }

  @Override
  public GetVidyoRoomTask get() {
    // Constructor dependencies are resolved from the providers on each call, so every task gets
    // whatever those providers return now.
    GetVidyoRoomTask instance =
        new GetVidyoRoomTask(loggerProvider.get(), roomServiceProvider.get());
    // Field injection runs after construction, so injected members are not yet available inside
    // the constructor.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<GetVidyoRoomTask> create(
      MembersInjector<GetVidyoRoomTask> membersInjector,
      Provider<Logger2> loggerProvider,
      Provider<ChimeService> roomServiceProvider) {
    return new GetVidyoRoomTaskFactory(membersInjector, loggerProvider, roomServiceProvider);
  }
}
