/*
 * Builds ModeSetupViewModel objects for Dagger from a single Bluetooth manager provider. create
 * stores it, and get fetches a manager and passes it to newInstance, so each get constructs a new
 * view model.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothManager;

public final class ModeSetupViewModel_Factory implements Factory<ModeSetupViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private ModeSetupViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public ModeSetupViewModel get() {
    return newInstance(bluetoothManagerProvider.get());
  }

  public static ModeSetupViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new ModeSetupViewModel_Factory(bluetoothManagerProvider);
  }

  /**
   * Builds the view model straight from a given manager, bypassing the provider.
   */
  public static ModeSetupViewModel newInstance(BluetoothManager bluetoothManager) {
    return new ModeSetupViewModel(bluetoothManager);
  }
}
