/*
 * Names StreamsViewModel as a string map key; the null field keeps a typed reference.
 */
package de.quaririx.app.ui.screens.streams;

public final class StreamsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StreamsViewModel keepFieldType = null;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.streams.StreamsViewModel";
}
