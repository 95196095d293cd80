/*
 * Holds the class name string standing in for the BindsModule binding's lazy map key.
 */
package de.quaririx.app.ui.screens.watch;

public final class StreamFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.watch.StreamFeedViewModel";

  static StreamFeedViewModel keepFieldType;
}
