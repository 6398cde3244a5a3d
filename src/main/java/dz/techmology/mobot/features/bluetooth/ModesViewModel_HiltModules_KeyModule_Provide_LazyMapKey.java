/*
 * Same ModesViewModel key name, used by the key-set binding in KeyModule.
 */
package dz.techmology.mobot.features.bluetooth;

public final class ModesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "dz.techmology.mobot.features.bluetooth.ModesViewModel";

  static ModesViewModel keepFieldType;
}
