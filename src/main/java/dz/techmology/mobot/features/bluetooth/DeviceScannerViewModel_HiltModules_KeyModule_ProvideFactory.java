/*
 * Exposes KeyModule.provide as a Dagger factory. create always hands back the single instance from
 * a holder class that is initialized on first use. get boxes the true value returned by
 * DeviceScannerViewModel_HiltModules.KeyModule.provide.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;

public final class DeviceScannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeviceScannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeviceScannerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DeviceScannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeviceScannerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
