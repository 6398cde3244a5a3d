/*
 * Exposes KeyModule.provide as a Dagger factory. Because the value never varies, create hands out
 * one shared instance instead of building a new factory each time.
 */
package dz.techmology.mobot.features.gamepad;

import dagger.internal.Factory;

public final class GamepadViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The boolean result is autoboxed, so every call returns the cached Boolean.TRUE.
    return provide();
  }

  public static GamepadViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GamepadViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder builds INSTANCE when create first touches it, and class initialization makes
   * that happen once.
   */
  private static final class InstanceHolder {
    static final GamepadViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GamepadViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
