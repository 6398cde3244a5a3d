/*
 * Builds MyMobotViewModel for Dagger from four providers: BluetoothManager,
 * BluetoothConnectionManager, ConnectedDevicesRepository and an Android Context. create stores the
 * providers. get resolves each one and passes the results to newInstance, which calls the
 * constructor in that same argument order.
 */
package dz.techmology.mobot.features.bluetooth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothConnectionManager;
import dz.techmology.mobot.core.bluetooth.BluetoothManager;
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository;

public final class MyMobotViewModel_Factory implements Factory<MyMobotViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider;

  private final Provider<ConnectedDevicesRepository> devicesRepositoryProvider;

  /**
   * The Context arrives through a provider like the other dependencies, so this factory does not
   * choose which Context is bound.
   */
  private final Provider<Context> contextProvider;

  /**
   * Private, so instances are made only through create.
   */
  private MyMobotViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<Context> contextProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.bluetoothConnectionManagerProvider = bluetoothConnectionManagerProvider;
    this.devicesRepositoryProvider = devicesRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Providers are read in constructor order on every call, so each get yields a new
   * MyMobotViewModel; nothing here caches it.
   */
  @Override
  public MyMobotViewModel get() {
    return newInstance(bluetoothManagerProvider.get(), bluetoothConnectionManagerProvider.get(), devicesRepositoryProvider.get(), contextProvider.get());
  }

  public static MyMobotViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<Context> contextProvider) {
    return new MyMobotViewModel_Factory(bluetoothManagerProvider, bluetoothConnectionManagerProvider, devicesRepositoryProvider, contextProvider);
  }

  /**
   * Lets callers construct the ViewModel with ready instances, bypassing providers.
   */
  public static MyMobotViewModel newInstance(BluetoothManager bluetoothManager,
      BluetoothConnectionManager bluetoothConnectionManager,
      ConnectedDevicesRepository devicesRepository, Context context) {
    return new MyMobotViewModel(bluetoothManager, bluetoothConnectionManager, devicesRepository, context);
  }
}
