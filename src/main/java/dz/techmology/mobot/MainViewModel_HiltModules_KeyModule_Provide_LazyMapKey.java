/*
 * Same pairing of class-name string and typed field, serving the key-set entry for MainViewModel.
 */
package dz.techmology.mobot;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {

    static MainViewModel keepFieldType;

    public static String lazyClassKeyName = "dz.techmology.mobot.MainViewModel";

}
