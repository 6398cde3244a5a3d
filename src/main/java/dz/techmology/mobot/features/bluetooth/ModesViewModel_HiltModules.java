/*
 * Registers ModesViewModel with Hilt's ViewModel map. BindsModule maps the class key to the
 * ModesViewModel binding, and KeyModule adds the same key to the key set that marks the class as
 * Hilt-injectable.
 */
package dz.techmology.mobot.features.bluetooth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ModesViewModel_HiltModules {
  private ModesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ModesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ModesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ModesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the key matters; the value is a constant true.
      return true;
    }
  }
}
