/*
 * Exposes KeyModule's constant true binding as a Dagger Factory. create returns one shared
 * instance, and get and provide both delegate to KeyModule.provide.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;

public final class ModesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ModesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ModesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the single instance until create first runs.
   */
  private static final class InstanceHolder {
    static final ModesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ModesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
