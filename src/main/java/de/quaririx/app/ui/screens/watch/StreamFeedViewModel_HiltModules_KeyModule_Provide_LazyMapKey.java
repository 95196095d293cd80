/*
 * Holds the class name string standing in for the KeyModule entry's lazy map key.
 */
package de.quaririx.app.ui.screens.watch;

public final class StreamFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.watch.StreamFeedViewModel";

  static StreamFeedViewModel keepFieldType;
}
