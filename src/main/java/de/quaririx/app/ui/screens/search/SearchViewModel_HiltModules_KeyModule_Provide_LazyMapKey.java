/*
 * Gives the key-set entry the same SearchViewModel class name as its string key.
 */
package de.quaririx.app.ui.screens.search;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SearchViewModel keepFieldType = null;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.search.SearchViewModel";
}
