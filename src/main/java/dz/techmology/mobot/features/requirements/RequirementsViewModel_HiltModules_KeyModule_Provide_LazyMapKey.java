/*
 * Holds the class-name string that serves as the lazy key of the KeyModule key-set entry.
 */
package dz.techmology.mobot.features.requirements;

public final class RequirementsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RequirementsViewModel keepFieldType;

  public static String lazyClassKeyName = "dz.techmology.mobot.features.requirements.RequirementsViewModel";
}
