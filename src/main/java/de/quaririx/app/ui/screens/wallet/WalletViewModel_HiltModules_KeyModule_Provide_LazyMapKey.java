/*
 * Gives the key-set entry the same WalletViewModel class name as its string key.
 */
package de.quaririx.app.ui.screens.wallet;

public final class WalletViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WalletViewModel keepFieldType = null;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.wallet.WalletViewModel";
}
