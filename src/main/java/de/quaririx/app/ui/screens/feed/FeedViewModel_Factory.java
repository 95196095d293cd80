/*
 * Builds FeedViewModel instances for the dependency graph: create wraps a StreamApiService
 * provider, get asks it for a service, and newInstance passes that to the constructor.
 */
package de.quaririx.app.ui.screens.feed;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.remote.StreamApiService;

public final class FeedViewModel_Factory implements Factory<FeedViewModel> {
  private final Provider<StreamApiService> apiProvider;

  public FeedViewModel_Factory(Provider<StreamApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FeedViewModel get() {
    // Each call builds a new FeedViewModel and asks the provider again.
    return newInstance(apiProvider.get());
  }

  public static FeedViewModel_Factory create(Provider<StreamApiService> apiProvider) {
    return new FeedViewModel_Factory(apiProvider);
  }

  public static FeedViewModel newInstance(StreamApiService api) {
    return new FeedViewModel(api);
  }
}
