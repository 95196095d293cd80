/*
 * Holds StudioViewModel's qualified name, the string form of the BindsModule map key.
 */
package de.quaririx.app.ui.screens.profile;

public final class StudioViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StudioViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.profile.StudioViewModel";
}
