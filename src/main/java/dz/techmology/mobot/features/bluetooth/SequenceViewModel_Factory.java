/*
 * Builds SequenceViewModel for Dagger from a single BluetoothManager provider. create wraps the
 * provider, and get resolves it and passes it to newInstance, which calls the constructor.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothManager;

public final class SequenceViewModel_Factory implements Factory<SequenceViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private SequenceViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  /**
   * The provider is queried on every call, so each get builds a new SequenceViewModel; nothing
   * here caches it.
   */
  @Override
  public SequenceViewModel get() {
    return newInstance(bluetoothManagerProvider.get());
  }

  public static SequenceViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new SequenceViewModel_Factory(bluetoothManagerProvider);
  }

  public static SequenceViewModel newInstance(BluetoothManager bluetoothManager) {
    return new SequenceViewModel(bluetoothManager);
  }
}
