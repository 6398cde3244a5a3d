/*
 * Holds the MyMobotViewModel class key as its fully qualified name string.
 */
package dz.techmology.mobot.features.bluetooth;

public final class MyMobotViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "dz.techmology.mobot.features.bluetooth.MyMobotViewModel";

  static MyMobotViewModel keepFieldType;
}
