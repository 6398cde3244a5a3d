/*
 * Builds DeviceDetailsViewModel objects for Dagger from four providers: the Bluetooth manager, the
 * Bluetooth connection manager, the connected-devices repository and a SavedStateHandle. create
 * only stores the providers. get resolves all four in constructor order and forwards them to
 * newInstance, which calls the constructor. Nothing is cached, so each get yields a new view
 * model, and each dependency is as shared or as fresh as its own provider makes it.
 */
package dz.techmology.mobot.features.bluetooth;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothConnectionManager;
import dz.techmology.mobot.core.bluetooth.BluetoothManager;
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository;

public final class DeviceDetailsViewModel_Factory implements Factory<DeviceDetailsViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider;

  private final Provider<ConnectedDevicesRepository> devicesRepositoryProvider;

  /**
   * The SavedStateHandle comes through a provider like the other dependencies, so get picks up
   * whichever handle that provider returns when the view model is built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private DeviceDetailsViewModel_Factory(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.bluetoothConnectionManagerProvider = bluetoothConnectionManagerProvider;
    this.devicesRepositoryProvider = devicesRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public DeviceDetailsViewModel get() {
    return newInstance(bluetoothManagerProvider.get(), bluetoothConnectionManagerProvider.get(), devicesRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static DeviceDetailsViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DeviceDetailsViewModel_Factory(bluetoothManagerProvider, bluetoothConnectionManagerProvider, devicesRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Static construction path for callers that already hold all four dependencies; the argument
   * order must match the DeviceDetailsViewModel constructor.
   */
  public static DeviceDetailsViewModel newInstance(BluetoothManager bluetoothManager,
      BluetoothConnectionManager bluetoothConnectionManager,
      ConnectedDevicesRepository devicesRepository, SavedStateHandle savedStateHandle) {
    return new DeviceDetailsViewModel(bluetoothManager, bluetoothConnectionManager, devicesRepository, savedStateHandle);
  }
}
