/*
 * Stores SplashViewModel's fully qualified name as the lazy class key for the KeyModule entry.
 */
package dz.techmology.mobot.features.splash;

public final class SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "dz.techmology.mobot.features.splash.SplashViewModel";

  @SuppressWarnings("unused")
  static SplashViewModel keepFieldType;
}
