/*
 * Records AuthViewModel's fully qualified name as the string form of KeyModule's lazy class key.
 */
package dz.techmology.mobot.features.auth.viewmodel;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "dz.techmology.mobot.features.auth.viewmodel.AuthViewModel";
}
