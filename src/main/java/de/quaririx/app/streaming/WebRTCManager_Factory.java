/*
 * Supplies WebRTCManager objects built from an Android Context: get reads the Context from the
 * stored provider and forwards it to newInstance, which runs the constructor.
 */
package de.quaririx.app.streaming;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WebRTCManager_Factory implements Factory<WebRTCManager> {
  private final Provider<Context> contextProvider;

  public WebRTCManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WebRTCManager get() {
    return newInstance(contextProvider.get());
  }

  public static WebRTCManager_Factory create(Provider<Context> contextProvider) {
    return new WebRTCManager_Factory(contextProvider);
  }

  /**
   * This static path skips the provider, for callers that already hold a Context.
   */
  public static WebRTCManager newInstance(Context context) {
    return new WebRTCManager(context);
  }
}
