/*
 * Wraps KeyModule.provide in a Dagger factory. create returns one shared instance, kept in a
 * holder class that is initialized on first access. get boxes the true result of
 * ModeDetailViewModel_HiltModules.KeyModule.provide.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;

public final class ModeDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ModeDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ModeDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ModeDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ModeDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
