/*
 * Dagger factory for KeyModule's set entry. get and provide both forward to KeyModule.provide, so
 * every call yields true. The factory keeps no state, so create hands out one shared instance.
 */
package de.quaririx.app.ui.screens.watch;

import dagger.internal.Factory;

public final class StreamFeedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StreamFeedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StreamFeedViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization creates INSTANCE lazily, on the first create call, and only once.
   */
  private static final class InstanceHolder {
    static final StreamFeedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StreamFeedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
