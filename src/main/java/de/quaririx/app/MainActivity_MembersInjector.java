/*
 * Fills MainActivity's three injected fields, the session-expiry interceptor, the token store and
 * the call manager, from providers passed in at construction. The activity component gets an
 * instance through create. injectMembers then pulls one value from each provider and writes it
 * into the activity through the static setters, which can also be called one field at a time. The
 * fields must not be private on MainActivity, because they are assigned directly from this
 * package.
 */
package de.quaririx.app;

import dagger.MembersInjector;
import dagger.internal.Provider;

import de.quaririx.app.data.local.TokenStore;
import de.quaririx.app.data.remote.interceptors.SessionExpiredInterceptor;
import de.quaririx.app.ui.screens.call.CallManager;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SessionExpiredInterceptor> sessionExpiredInterceptorProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<CallManager> callManagerProvider;

  public MainActivity_MembersInjector(
      Provider<SessionExpiredInterceptor> sessionExpiredInterceptorProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<CallManager> callManagerProvider) {
    this.sessionExpiredInterceptorProvider = sessionExpiredInterceptorProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.callManagerProvider = callManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SessionExpiredInterceptor> sessionExpiredInterceptorProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<CallManager> callManagerProvider) {
    return new MainActivity_MembersInjector(sessionExpiredInterceptorProvider, tokenStoreProvider, callManagerProvider);
  }

  /**
   * Calls each provider once per injection, in field order. Whether repeated injections share the
   * same objects depends on each provider's binding, not on this class.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectSessionExpiredInterceptor(instance, sessionExpiredInterceptorProvider.get());
    injectTokenStore(instance, tokenStoreProvider.get());
    injectCallManager(instance, callManagerProvider.get());
  }

  /**
   * Each static setter is a plain field write with no checks, so a null value is stored as given.
   */
  public static void injectSessionExpiredInterceptor(MainActivity instance,
      SessionExpiredInterceptor sessionExpiredInterceptor) {
    instance.sessionExpiredInterceptor = sessionExpiredInterceptor;
  }

  public static void injectTokenStore(MainActivity instance, TokenStore tokenStore) {
    instance.tokenStore = tokenStore;
  }

  public static void injectCallManager(MainActivity instance, CallManager callManager) {
    instance.callManager = callManager;
  }
}
