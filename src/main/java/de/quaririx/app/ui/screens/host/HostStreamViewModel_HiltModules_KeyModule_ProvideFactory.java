/*
 * Wraps KeyModule.provide in a Factory<Boolean>, with one shared instance held in a nested class.
 */
package de.quaririx.app.ui.screens.host;

import dagger.internal.Factory;

public final class HostStreamViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true that provide returns.
    return provide();
  }

  public static HostStreamViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Java initializes InstanceHolder on first access, so the shared instance is built lazily and
    // only once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HostStreamViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final HostStreamViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HostStreamViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
