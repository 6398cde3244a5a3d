/*
 * Stores ModeDetailViewModel's fully qualified name, the string form of BindsModule's lazy class
 * key.
 */
package dz.techmology.mobot.features.bluetooth;

public final class ModeDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ModeDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "dz.techmology.mobot.features.bluetooth.ModeDetailViewModel";
}
