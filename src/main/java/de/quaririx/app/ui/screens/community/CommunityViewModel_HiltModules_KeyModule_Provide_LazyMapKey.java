/*
 * Keeps CommunityViewModel's qualified class name as the string key for the key-set map entry.
 */
package de.quaririx.app.ui.screens.community;

public final class CommunityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CommunityViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.community.CommunityViewModel";
}
