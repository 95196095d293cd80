/*
 * Builds NotificationsViewModel instances from a StreamApiService provider: create wraps it, get
 * pulls a service, and newInstance hands that service straight to the constructor.
 */
package de.quaririx.app.ui.screens.notifications;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.remote.StreamApiService;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<StreamApiService> apiProvider;

  public NotificationsViewModel_Factory(Provider<StreamApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public NotificationsViewModel get() {
    // Every call yields a new view model and asks the provider afresh.
    return newInstance(apiProvider.get());
  }

  public static NotificationsViewModel_Factory create(Provider<StreamApiService> apiProvider) {
    return new NotificationsViewModel_Factory(apiProvider);
  }

  public static NotificationsViewModel newInstance(StreamApiService api) {
    return new NotificationsViewModel(api);
  }
}
