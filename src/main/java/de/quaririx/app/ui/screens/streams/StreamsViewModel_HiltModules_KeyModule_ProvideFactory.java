/*
 * Supplies the StreamsViewModel key-set marker as a Dagger factory. get and provide both delegate
 * to KeyModule.provide, and create returns one shared instance.
 */
package de.quaririx.app.ui.screens.streams;

import dagger.internal.Factory;

public final class StreamsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StreamsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StreamsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder builds INSTANCE lazily, on the first call to create.
   */
  private static final class InstanceHolder {
    static final StreamsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StreamsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
