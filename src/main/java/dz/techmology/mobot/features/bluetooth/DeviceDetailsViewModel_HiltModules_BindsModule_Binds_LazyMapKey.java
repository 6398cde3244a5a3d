/*
 * Stores DeviceDetailsViewModel's fully qualified name, the string form of BindsModule's lazy
 * class key.
 */
package dz.techmology.mobot.features.bluetooth;

public final class DeviceDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DeviceDetailsViewModel keepFieldType;

  public static String lazyClassKeyName = "dz.techmology.mobot.features.bluetooth.DeviceDetailsViewModel";
}
