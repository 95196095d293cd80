/*
 * Exposes KeyModule's key-set flag for DMChatViewModel as a Dagger factory; get and provide both
 * delegate to KeyModule.provide, which returns true.
 */
package de.quaririx.app.ui.screens.chats;

import dagger.internal.Factory;

public final class DMChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DMChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DMChatViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built on the first create call and then shared, since the factory holds no
   * state.
   */
  private static final class InstanceHolder {
    static final DMChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DMChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
