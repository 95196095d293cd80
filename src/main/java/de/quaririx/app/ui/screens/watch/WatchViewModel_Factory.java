/*
 * Builds a WatchViewModel from four dependencies: a TokenStore, a MediasoupSignaling, a
 * StreamApiService and a BillingManager. The providers are stored at construction and resolved
 * only when get is called. get passes the fresh lookups to newInstance, which calls the
 * constructor with the arguments in that same order. create is the static entry point that wraps
 * the providers without resolving any of them.
 */
package de.quaririx.app.ui.screens.watch;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.local.TokenStore;
import de.quaririx.app.data.remote.StreamApiService;
import de.quaririx.app.streaming.MediasoupSignaling;
import de.quaririx.app.ui.screens.wallet.BillingManager;

public final class WatchViewModel_Factory implements Factory<WatchViewModel> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<MediasoupSignaling> signalingProvider;

  private final Provider<StreamApiService> apiProvider;

  private final Provider<BillingManager> billingManagerProvider;

  public WatchViewModel_Factory(Provider<TokenStore> tokenStoreProvider,
      Provider<MediasoupSignaling> signalingProvider, Provider<StreamApiService> apiProvider,
      Provider<BillingManager> billingManagerProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.signalingProvider = signalingProvider;
    this.apiProvider = apiProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  @Override
  public WatchViewModel get() {
    // Providers are resolved in constructor argument order. Reordering the newInstance parameters
    // needs a matching change here and in WatchViewModel's constructor.
    return newInstance(tokenStoreProvider.get(), signalingProvider.get(), apiProvider.get(), billingManagerProvider.get());
  }

  public static WatchViewModel_Factory create(Provider<TokenStore> tokenStoreProvider,
      Provider<MediasoupSignaling> signalingProvider, Provider<StreamApiService> apiProvider,
      Provider<BillingManager> billingManagerProvider) {
    return new WatchViewModel_Factory(tokenStoreProvider, signalingProvider, apiProvider, billingManagerProvider);
  }

  /**
   * Callers can use this to build the view model directly from dependencies already in hand, with
   * no providers.
   */
  public static WatchViewModel newInstance(TokenStore tokenStore, MediasoupSignaling signaling,
      StreamApiService api, BillingManager billingManager) {
    return new WatchViewModel(tokenStore, signaling, api, billingManager);
  }
}
