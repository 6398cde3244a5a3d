/*
 * Places ModeDetailViewModel in Hilt's view model maps using two Dagger modules with the same lazy
 * class key. BindsModule maps the key to the ModeDetailViewModel binding. KeyModule registers the
 * key in the key set with the value true.
 */
package dz.techmology.mobot.features.bluetooth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ModeDetailViewModel_HiltModules {
  private ModeDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ModeDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ModeDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ModeDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
