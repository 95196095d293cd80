package de.quaririx.app.ui.screens.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.domain.repository.WalletRepository;

/**
 * Each get() builds a new WalletViewModel and fetches the repository from its provider again on
 * every call.
 */
public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<WalletRepository> walletRepositoryProvider;

  public WalletViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public WalletViewModel get() {
    return newInstance(walletRepositoryProvider.get());
  }

  public static WalletViewModel_Factory create(
      Provider<WalletRepository> walletRepositoryProvider) {
    return new WalletViewModel_Factory(walletRepositoryProvider);
  }

  /**
   * Builds directly from a repository supplied by the caller, with no provider involved.
   */
  public static WalletViewModel newInstance(WalletRepository walletRepository) {
    return new WalletViewModel(walletRepository);
  }
}
