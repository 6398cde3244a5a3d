/*
 * Registers MainViewModel in Hilt's view-model maps in two parts. BindsModule puts the instance,
 * typed as ViewModel, under MainViewModel's class key. KeyModule puts true under the same key in
 * the key-set map.
 */
package dz.techmology.mobot;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainViewModel_HiltModules {
    /**
     * The private constructor keeps this class from being instantiated; only its nested modules
     * are used.
     */
    private MainViewModel_HiltModules() {}

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {}

        @Binds
        @IntoMap
        @LazyClassKey(MainViewModel.class)
        @HiltViewModelMap
        public abstract ViewModel binds(MainViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(MainViewModel.class)
        @HiltViewModelMap.KeySet
        public static boolean provide() {
            return true;
        }
    }
}
