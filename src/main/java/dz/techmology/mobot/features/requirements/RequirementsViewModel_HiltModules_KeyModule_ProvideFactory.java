/*
 * Wraps KeyModule.provide as a Dagger factory. Since the result is constant, create always returns
 * the same single instance rather than allocating a new factory per call.
 */
package dz.techmology.mobot.features.requirements;

import dagger.internal.Factory;

public final class RequirementsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxing true always yields the cached Boolean.TRUE object.
    return provide();
  }

  public static RequirementsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RequirementsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder's INSTANCE is built on the first create call, once, under class initialization.
   */
  private static final class InstanceHolder {
    static final RequirementsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RequirementsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
