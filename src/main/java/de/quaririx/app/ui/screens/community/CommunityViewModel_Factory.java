/*
 * Produces CommunityViewModel objects from a CommunityRepository and a TokenStore: create keeps
 * both providers, get resolves one of each per call, and newInstance passes them to the
 * constructor, repository first.
 */
package de.quaririx.app.ui.screens.community;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.local.TokenStore;
import de.quaririx.app.domain.repository.CommunityRepository;

public final class CommunityViewModel_Factory implements Factory<CommunityViewModel> {
  private final Provider<CommunityRepository> repositoryProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public CommunityViewModel_Factory(Provider<CommunityRepository> repositoryProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public CommunityViewModel get() {
    // Each call yields a distinct view model. The repository and token store it receives are
    // whatever the providers hand out, shared or not depending on how those are bound.
    return newInstance(repositoryProvider.get(), tokenStoreProvider.get());
  }

  public static CommunityViewModel_Factory create(
      Provider<CommunityRepository> repositoryProvider, Provider<TokenStore> tokenStoreProvider) {
    return new CommunityViewModel_Factory(repositoryProvider, tokenStoreProvider);
  }

  public static CommunityViewModel newInstance(CommunityRepository repository,
      TokenStore tokenStore) {
    return new CommunityViewModel(repository, tokenStore);
  }
}
