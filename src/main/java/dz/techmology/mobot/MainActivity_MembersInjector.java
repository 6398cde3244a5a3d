/*
 * Fills MainActivity's requirements state holder and locale manager fields from two providers kept
 * since construction. The constructor is private, so create is the only way to get an injector.
 * injectMembers asks each provider for a value and hands it to the matching static setter, which
 * writes the field directly.
 */
package dz.techmology.mobot;

import dagger.MembersInjector;
import dagger.internal.Provider;

import dz.techmology.mobot.core.requirements.RequirementsStateHolder;
import dz.techmology.mobot.core.ui.locale.LocaleManager;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    private final Provider<RequirementsStateHolder> requirementsStateHolderProvider;

    private final Provider<LocaleManager> localeManagerProvider;

    private MainActivity_MembersInjector(
            Provider<RequirementsStateHolder> requirementsStateHolderProvider,
            Provider<LocaleManager> localeManagerProvider) {
        this.requirementsStateHolderProvider = requirementsStateHolderProvider;
        this.localeManagerProvider = localeManagerProvider;
    }

    @Override
    public void injectMembers(MainActivity instance) {
        // The requirements holder is fetched and set before the locale manager. If a provider
        // throws, the steps after it do not run, so the locale field can be left unset.
        injectRequirementsStateHolder(instance, requirementsStateHolderProvider.get());
        injectLocaleManager(instance, localeManagerProvider.get());
    }

    public static MembersInjector<MainActivity> create(
            Provider<RequirementsStateHolder> requirementsStateHolderProvider,
            Provider<LocaleManager> localeManagerProvider) {
        return new MainActivity_MembersInjector(requirementsStateHolderProvider, localeManagerProvider);
    }

    /**
     * This writes the field directly, so MainActivity.requirementsStateHolder must stay reachable
     * from this package. The static form lets a caller set this one field without going through a
     * provider.
     */
    public static void injectRequirementsStateHolder(MainActivity instance,
            RequirementsStateHolder requirementsStateHolder) {
        instance.requirementsStateHolder = requirementsStateHolder;
    }

    public static void injectLocaleManager(MainActivity instance, LocaleManager localeManager) {
        instance.localeManager = localeManager;
    }
}
