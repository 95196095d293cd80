/*
 * Stores ProfileViewModel's qualified name, the string form of the KeyModule key.
 */
package de.quaririx.app.ui.screens.profile;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.profile.ProfileViewModel";
}
