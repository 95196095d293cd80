/*
 * Keeps ChatsViewModel's qualified class name as the string key for the binds-module map entry.
 */
package de.quaririx.app.ui.screens.chats;

public final class ChatsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChatsViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.chats.ChatsViewModel";
}
