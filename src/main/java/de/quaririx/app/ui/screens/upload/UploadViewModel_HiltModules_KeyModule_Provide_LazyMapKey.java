/*
 * Gives the key-set entry the same UploadViewModel class name as its string key.
 */
package de.quaririx.app.ui.screens.upload;

public final class UploadViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UploadViewModel keepFieldType = null;

  public static String lazyClassKeyName = "de.quaririx.app.ui.screens.upload.UploadViewModel";
}
