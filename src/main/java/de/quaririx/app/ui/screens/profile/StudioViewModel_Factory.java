/*
 * Builds StudioViewModel instances from three providers, for the API service, the auth repository
 * and the wallet repository. create and the constructor only store the providers, get resolves all
 * three, and newInstance passes them to the constructor.
 */
package de.quaririx.app.ui.screens.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.remote.StreamApiService;
import de.quaririx.app.domain.repository.AuthRepository;
import de.quaririx.app.domain.repository.WalletRepository;

public final class StudioViewModel_Factory implements Factory<StudioViewModel> {
  private final Provider<StreamApiService> apiProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  /**
   * Providers are stored without being called; nothing resolves until get runs.
   */
  public StudioViewModel_Factory(Provider<StreamApiService> apiProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public StudioViewModel get() {
    // Dependencies are fetched on every call in a fixed order, API service first, then auth, then
    // wallet; if one provider throws, the later ones are never asked.
    return newInstance(apiProvider.get(), authRepositoryProvider.get(), walletRepositoryProvider.get());
  }

  public static StudioViewModel_Factory create(Provider<StreamApiService> apiProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new StudioViewModel_Factory(apiProvider, authRepositoryProvider, walletRepositoryProvider);
  }

  /**
   * Argument order must match StudioViewModel's constructor: API service, auth repository, then
   * wallet repository.
   */
  public static StudioViewModel newInstance(StreamApiService api, AuthRepository authRepository,
      WalletRepository walletRepository) {
    return new StudioViewModel(api, authRepository, walletRepository);
  }
}
