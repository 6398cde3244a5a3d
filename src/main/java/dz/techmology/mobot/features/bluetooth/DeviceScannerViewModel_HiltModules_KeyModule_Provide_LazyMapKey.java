/*
 * Stores DeviceScannerViewModel's fully qualified name, the string form of KeyModule's lazy class
 * key.
 */
package dz.techmology.mobot.features.bluetooth;

public final class DeviceScannerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DeviceScannerViewModel keepFieldType;

  public static String lazyClassKeyName = "dz.techmology.mobot.features.bluetooth.DeviceScannerViewModel";
}
