/*
 * Builds ModeDetailViewModel objects for Dagger from a Bluetooth manager provider and a
 * connected-devices repository provider. create stores both. get resolves them, manager first, and
 * passes them to newInstance, which calls the two-argument constructor, so each get returns a new
 * view model.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothManager;
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository;

public final class ModeDetailViewModel_Factory implements Factory<ModeDetailViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<ConnectedDevicesRepository> devicesRepositoryProvider;

  private ModeDetailViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.devicesRepositoryProvider = devicesRepositoryProvider;
  }

  @Override
  public ModeDetailViewModel get() {
    return newInstance(bluetoothManagerProvider.get(), devicesRepositoryProvider.get());
  }

  public static ModeDetailViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider) {
    return new ModeDetailViewModel_Factory(bluetoothManagerProvider, devicesRepositoryProvider);
  }

  /**
   * Static construction path for callers that already hold both dependencies; it skips the
   * providers entirely and keeps the constructor's parameter order.
   */
  public static ModeDetailViewModel newInstance(BluetoothManager bluetoothManager,
      ConnectedDevicesRepository devicesRepository) {
    return new ModeDetailViewModel(bluetoothManager, devicesRepository);
  }
}
