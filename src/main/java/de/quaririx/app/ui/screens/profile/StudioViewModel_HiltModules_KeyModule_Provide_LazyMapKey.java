/*
 * Holds StudioViewModel's qualified name, the string form of the KeyModule map key.
 */
package de.quaririx.app.ui.screens.profile;

public final class StudioViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static StudioViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.profile.StudioViewModel";
}
