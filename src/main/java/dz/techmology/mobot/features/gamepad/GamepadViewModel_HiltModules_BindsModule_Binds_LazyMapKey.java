/*
 * Holds the class-name string used as the lazy key of the BindsModule map entry.
 */
package dz.techmology.mobot.features.gamepad;

public final class GamepadViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static GamepadViewModel keepFieldType;

  public static String lazyClassKeyName = "dz.techmology.mobot.features.gamepad.GamepadViewModel";
}
