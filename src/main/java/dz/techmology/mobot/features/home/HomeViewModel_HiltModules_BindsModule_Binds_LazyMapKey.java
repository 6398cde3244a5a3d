/*
 * Supplies the class-name string keying the BindsModule map entry for HomeViewModel.
 */
package dz.techmology.mobot.features.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "dz.techmology.mobot.features.home.HomeViewModel";
}
