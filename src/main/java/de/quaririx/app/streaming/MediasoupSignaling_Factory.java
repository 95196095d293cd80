/*
 * Builds MediasoupSignaling objects for the dependency graph: create wraps a TokenStore provider,
 * and each get call pulls one TokenStore from it and hands it to newInstance, which runs the
 * constructor.
 */
package de.quaririx.app.streaming;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.local.TokenStore;

public final class MediasoupSignaling_Factory implements Factory<MediasoupSignaling> {
  private final Provider<TokenStore> tokenStoreProvider;

  public MediasoupSignaling_Factory(Provider<TokenStore> tokenStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public MediasoupSignaling get() {
    // Each call constructs a new object; any reuse across calls comes from whatever holds this
    // factory.
    return newInstance(tokenStoreProvider.get());
  }

  public static MediasoupSignaling_Factory create(Provider<TokenStore> tokenStoreProvider) {
    return new MediasoupSignaling_Factory(tokenStoreProvider);
  }

  public static MediasoupSignaling newInstance(TokenStore tokenStore) {
    return new MediasoupSignaling(tokenStore);
  }
}
