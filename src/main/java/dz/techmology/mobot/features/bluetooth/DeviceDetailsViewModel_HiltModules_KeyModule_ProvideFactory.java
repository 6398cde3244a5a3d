/*
 * Exposes KeyModule.provide as a Dagger factory. create returns one shared instance from a holder
 * class that is initialized on first use. get boxes the true result of
 * DeviceDetailsViewModel_HiltModules.KeyModule.provide.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;

public final class DeviceDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeviceDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeviceDetailsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DeviceDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeviceDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
