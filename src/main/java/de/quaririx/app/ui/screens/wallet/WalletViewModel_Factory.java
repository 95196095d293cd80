package de.quaririx.app.ui.screens.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.domain.repository.WalletRepository;

/**
 * Each get() builds a new WalletViewModel and fetches the repository and billing manager from
 * their providers again on every call.
 */
public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<BillingManager> billingManagerProvider;

  public WalletViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider,
      Provider<BillingManager> billingManagerProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  @Override
  public WalletViewModel get() {
    return newInstance(walletRepositoryProvider.get(), billingManagerProvider.get());
  }

  public static WalletViewModel_Factory create(
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<BillingManager> billingManagerProvider) {
    return new WalletViewModel_Factory(walletRepositoryProvider, billingManagerProvider);
  }

  /**
   * Builds directly from dependencies supplied by the caller, with no provider involved.
   */
  public static WalletViewModel newInstance(WalletRepository walletRepository,
      BillingManager billingManager) {
    return new WalletViewModel(walletRepository, billingManager);
  }
}
