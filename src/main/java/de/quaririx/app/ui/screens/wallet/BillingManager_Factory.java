/*
 * Builds BillingManager instances through Dagger. It holds providers for a Context and a
 * WalletRepository; get() reads both and passes them to newInstance, which calls the constructor.
 * create wraps the two providers, while newInstance accepts already resolved dependencies.
 */
package de.quaririx.app.ui.screens.wallet;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.domain.repository.WalletRepository;

public final class BillingManager_Factory implements Factory<BillingManager> {
  private final Provider<Context> contextProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  public BillingManager_Factory(Provider<Context> contextProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public BillingManager get() {
    // Context is fetched before the repository, and both are fetched on every call, so each
    // BillingManager receives whatever the providers return at that moment.
    return newInstance(contextProvider.get(), walletRepositoryProvider.get());
  }

  public static BillingManager_Factory create(Provider<Context> contextProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new BillingManager_Factory(contextProvider, walletRepositoryProvider);
  }

  public static BillingManager newInstance(Context context, WalletRepository walletRepository) {
    return new BillingManager(context, walletRepository);
  }
}
