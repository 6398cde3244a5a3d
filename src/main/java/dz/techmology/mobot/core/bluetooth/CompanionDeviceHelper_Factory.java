/*
 * Supplies CompanionDeviceHelper objects to Dagger: get() asks the stored provider for a Context
 * on each call and passes it to newInstance, so every call builds a new helper.
 */
package dz.techmology.mobot.core.bluetooth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CompanionDeviceHelper_Factory implements Factory<CompanionDeviceHelper> {
  private final Provider<Context> contextProvider;

  /**
   * Private, so outside code obtains a factory only through create.
   */
  private CompanionDeviceHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CompanionDeviceHelper get() {
    return newInstance(contextProvider.get());
  }

  public static CompanionDeviceHelper_Factory create(Provider<Context> contextProvider) {
    return new CompanionDeviceHelper_Factory(contextProvider);
  }

  public static CompanionDeviceHelper newInstance(Context context) {
    return new CompanionDeviceHelper(context);
  }
}
