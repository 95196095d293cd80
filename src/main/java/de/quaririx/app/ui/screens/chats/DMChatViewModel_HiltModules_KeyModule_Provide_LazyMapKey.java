/*
 * Keeps DMChatViewModel's qualified class name as the string key for the key-set map entry.
 */
package de.quaririx.app.ui.screens.chats;

public final class DMChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DMChatViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.chats.DMChatViewModel";
}
