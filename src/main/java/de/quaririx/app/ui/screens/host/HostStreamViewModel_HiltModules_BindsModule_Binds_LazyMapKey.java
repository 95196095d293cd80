/*
 * Holds HostStreamViewModel's qualified name, the string form of the BindsModule map key.
 */
package de.quaririx.app.ui.screens.host;

public final class HostStreamViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HostStreamViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.host.HostStreamViewModel";
}
