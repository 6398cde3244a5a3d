/*
 * Builds PianoViewModel for Dagger from a single BluetoothManager provider. create wraps the
 * provider, and get resolves it and passes it to newInstance, which calls the constructor.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothManager;

public final class PianoViewModel_Factory implements Factory<PianoViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private PianoViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  /**
   * The provider is queried on every call, so each get builds a new PianoViewModel.
   */
  @Override
  public PianoViewModel get() {
    return newInstance(bluetoothManagerProvider.get());
  }

  public static PianoViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new PianoViewModel_Factory(bluetoothManagerProvider);
  }

  public static PianoViewModel newInstance(BluetoothManager bluetoothManager) {
    return new PianoViewModel(bluetoothManager);
  }
}
