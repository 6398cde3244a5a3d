/*
 * Builds DeviceScannerViewModel objects for Dagger from four providers: the Bluetooth manager, the
 * Bluetooth connection manager, the connected-devices repository and an Android Context. create
 * just keeps the providers. get resolves them in constructor order and passes them to newInstance,
 * which calls the constructor. No instance is kept, so each get returns a new view model, while
 * each dependency's lifetime is set by its own provider.
 */
package dz.techmology.mobot.features.bluetooth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothConnectionManager;
import dz.techmology.mobot.core.bluetooth.BluetoothManager;
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository;

public final class DeviceScannerViewModel_Factory implements Factory<DeviceScannerViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider;

  private final Provider<ConnectedDevicesRepository> devicesRepositoryProvider;

  /**
   * The Context is resolved through its provider on every get, so the view model receives whatever
   * Context that provider supplies at that moment.
   */
  private final Provider<Context> contextProvider;

  private DeviceScannerViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<Context> contextProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.bluetoothConnectionManagerProvider = bluetoothConnectionManagerProvider;
    this.devicesRepositoryProvider = devicesRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceScannerViewModel get() {
    return newInstance(bluetoothManagerProvider.get(), bluetoothConnectionManagerProvider.get(), devicesRepositoryProvider.get(), contextProvider.get());
  }

  public static DeviceScannerViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<Context> contextProvider) {
    return new DeviceScannerViewModel_Factory(bluetoothManagerProvider, bluetoothConnectionManagerProvider, devicesRepositoryProvider, contextProvider);
  }

  /**
   * Direct construction from dependencies that are already resolved; the parameter order mirrors
   * the DeviceScannerViewModel constructor and must stay in step with it.
   */
  public static DeviceScannerViewModel newInstance(BluetoothManager bluetoothManager,
      BluetoothConnectionManager bluetoothConnectionManager,
      ConnectedDevicesRepository devicesRepository, Context context) {
    return new DeviceScannerViewModel(bluetoothManager, bluetoothConnectionManager, devicesRepository, context);
  }
}
