/*
 * Holds NotificationsViewModel's qualified class name, the string form of the BindsModule key.
 */
package de.quaririx.app.ui.screens.notifications;

public final class NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NotificationsViewModel keepFieldType;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.notifications.NotificationsViewModel";
}
