/*
 * Records AuthViewModel's fully qualified name as the string form of BindsModule's lazy class key.
 */
package dz.techmology.mobot.features.auth.viewmodel;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "dz.techmology.mobot.features.auth.viewmodel.AuthViewModel";
}
