/*
 * Exposes KeyModule.provide through a Dagger factory. create returns one shared instance from a
 * holder class that is initialized on first use. get boxes the true result of
 * ModeSetupViewModel_HiltModules.KeyModule.provide.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;

public final class ModeSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ModeSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ModeSetupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ModeSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ModeSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
