/*
 * Stores AuthViewModel's qualified name as the string form of its binds-module map key.
 */
package de.quaririx.app.ui.screens.auth;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.auth.AuthViewModel";
}
