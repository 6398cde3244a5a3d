/*
 * Holds the ModesViewModel class key as its fully qualified name string.
 */
package dz.techmology.mobot.features.bluetooth;

public final class ModesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "dz.techmology.mobot.features.bluetooth.ModesViewModel";

  static ModesViewModel keepFieldType;
}
