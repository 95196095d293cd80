/*
 * Builds HostStreamViewModel instances from a StreamSession provider: create wraps the provider,
 * get draws a session from it, and newInstance calls the constructor with that session.
 */
package de.quaririx.app.ui.screens.host;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.streaming.StreamSession;

public final class HostStreamViewModel_Factory implements Factory<HostStreamViewModel> {
  private final Provider<StreamSession> streamSessionProvider;

  public HostStreamViewModel_Factory(Provider<StreamSession> streamSessionProvider) {
    this.streamSessionProvider = streamSessionProvider;
  }

  @Override
  public HostStreamViewModel get() {
    // A new view model is built on every call, so whether instances share one StreamSession
    // depends only on the provider it draws from.
    return newInstance(streamSessionProvider.get());
  }

  public static HostStreamViewModel_Factory create(Provider<StreamSession> streamSessionProvider) {
    return new HostStreamViewModel_Factory(streamSessionProvider);
  }

  public static HostStreamViewModel newInstance(StreamSession streamSession) {
    return new HostStreamViewModel(streamSession);
  }
}
