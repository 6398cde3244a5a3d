/*
 * Adds DeviceScannerViewModel to Hilt's view model maps through two Dagger modules that share one
 * lazy class key. BindsModule binds the key to the DeviceScannerViewModel instance as a ViewModel.
 * KeyModule contributes the same key to the key set, always with the value true.
 */
package dz.techmology.mobot.features.bluetooth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeviceScannerViewModel_HiltModules {
  private DeviceScannerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DeviceScannerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DeviceScannerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DeviceScannerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
