/*
 * Pairs MainViewModel's class-name string for the lazy map key with a field typed as that class.
 */
package dz.techmology.mobot;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {

    static MainViewModel keepFieldType;

    public static String lazyClassKeyName = "dz.techmology.mobot.MainViewModel";

}
