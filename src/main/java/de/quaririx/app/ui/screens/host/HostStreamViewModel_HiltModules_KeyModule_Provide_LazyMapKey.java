/*
 * Holds HostStreamViewModel's qualified name, the string form of the KeyModule map key.
 */
package de.quaririx.app.ui.screens.host;

public final class HostStreamViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HostStreamViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.host.HostStreamViewModel";
}
