/*
 * Holds NotificationsViewModel's qualified class name, the string form of the KeyModule key.
 */
package de.quaririx.app.ui.screens.notifications;

public final class NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationsViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.notifications.NotificationsViewModel";
}
