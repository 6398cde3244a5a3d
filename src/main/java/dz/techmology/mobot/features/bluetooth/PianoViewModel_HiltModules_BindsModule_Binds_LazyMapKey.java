/*
 * Holds the PianoViewModel class key as its fully qualified name string.
 */
package dz.techmology.mobot.features.bluetooth;

public final class PianoViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "dz.techmology.mobot.features.bluetooth.PianoViewModel";

  static PianoViewModel keepFieldType;
}
