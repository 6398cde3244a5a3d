/*
 * Registers PianoViewModel with Hilt's ViewModel map. BindsModule maps the class key to the
 * PianoViewModel binding, and KeyModule adds the same key to the key set that marks the class as
 * Hilt-injectable.
 */
package dz.techmology.mobot.features.bluetooth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PianoViewModel_HiltModules {
  private PianoViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PianoViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PianoViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PianoViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the key matters; the value is a constant true.
      return true;
    }
  }
}
