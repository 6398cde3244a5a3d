/*
 * Registers GamepadViewModel with Hilt's view-model lookup through two Dagger modules. BindsModule
 * adds the view model itself to the HiltViewModelMap. KeyModule adds a matching entry to the key
 * set, and both use the same LazyClassKey so the two entries line up.
 */
package dz.techmology.mobot.features.gamepad;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GamepadViewModel_HiltModules {
  private GamepadViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GamepadViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GamepadViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GamepadViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of this map entry matters; the true value carries no other meaning.
      return true;
    }
  }
}
