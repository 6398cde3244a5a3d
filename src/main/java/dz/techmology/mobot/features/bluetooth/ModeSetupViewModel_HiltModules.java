/*
 * Registers ModeSetupViewModel with Hilt's view model maps through two Dagger modules keyed by one
 * lazy class key. BindsModule binds the key to the ModeSetupViewModel instance. KeyModule enters
 * the same key into the key set, paired with true.
 */
package dz.techmology.mobot.features.bluetooth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ModeSetupViewModel_HiltModules {
  private ModeSetupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ModeSetupViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ModeSetupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ModeSetupViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
