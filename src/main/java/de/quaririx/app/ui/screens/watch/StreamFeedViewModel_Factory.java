/*
 * Builds a StreamFeedViewModel for Dagger. The two stored providers are asked for a
 * StreamRepository and a TokenStore on each get call, and newInstance passes them to the
 * constructor in that order. create only wraps the providers, so nothing is resolved until get
 * runs.
 */
package de.quaririx.app.ui.screens.watch;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.local.TokenStore;
import de.quaririx.app.domain.repository.StreamRepository;

public final class StreamFeedViewModel_Factory implements Factory<StreamFeedViewModel> {
  private final Provider<StreamRepository> repositoryProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public StreamFeedViewModel_Factory(Provider<StreamRepository> repositoryProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public StreamFeedViewModel get() {
    // Every call resolves both providers again and returns a new view model instance.
    return newInstance(repositoryProvider.get(), tokenStoreProvider.get());
  }

  public static StreamFeedViewModel_Factory create(
      Provider<StreamRepository> repositoryProvider, Provider<TokenStore> tokenStoreProvider) {
    return new StreamFeedViewModel_Factory(repositoryProvider, tokenStoreProvider);
  }

  public static StreamFeedViewModel newInstance(StreamRepository repository,
      TokenStore tokenStore) {
    return new StreamFeedViewModel(repository, tokenStore);
  }
}
