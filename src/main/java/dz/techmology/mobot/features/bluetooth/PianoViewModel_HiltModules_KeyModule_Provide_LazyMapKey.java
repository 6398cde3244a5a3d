/*
 * Same PianoViewModel key name, used by the key-set binding in KeyModule.
 */
package dz.techmology.mobot.features.bluetooth;

public final class PianoViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "dz.techmology.mobot.features.bluetooth.PianoViewModel";

  static PianoViewModel keepFieldType;
}
