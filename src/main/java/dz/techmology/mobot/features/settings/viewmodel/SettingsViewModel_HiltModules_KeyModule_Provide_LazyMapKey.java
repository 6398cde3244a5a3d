/*
 * Stores SettingsViewModel's fully qualified name, which serves as the lazy class key for the
 * KeyModule entry.
 */
package dz.techmology.mobot.features.settings.viewmodel;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "dz.techmology.mobot.features.settings.viewmodel.SettingsViewModel";

  /**
   * A field of the view model type keeps that class referenced.
   */
  @SuppressWarnings("unused")
  static SettingsViewModel keepFieldType;
}
