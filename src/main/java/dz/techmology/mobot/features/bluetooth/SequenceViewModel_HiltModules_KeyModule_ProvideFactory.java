/*
 * Exposes KeyModule's constant true binding as a Dagger Factory. create returns one shared
 * instance, and get and provide both delegate to KeyModule.provide.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;

public final class SequenceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SequenceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SequenceViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the single instance until create first runs.
   */
  private static final class InstanceHolder {
    static final SequenceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SequenceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
