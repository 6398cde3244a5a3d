/*
 * Stores DeviceScannerViewModel's fully qualified name, the string form of BindsModule's lazy
 * class key.
 */
package dz.techmology.mobot.features.bluetooth;

public final class DeviceScannerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DeviceScannerViewModel keepFieldType;

  public static String lazyClassKeyName = "dz.techmology.mobot.features.bluetooth.DeviceScannerViewModel";
}
