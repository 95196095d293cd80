/*
 * Stores FeedViewModel's qualified class name, the string form of the KeyModule key.
 */
package de.quaririx.app.ui.screens.feed;

public final class FeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FeedViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.feed.FeedViewModel";
}
