/*
 * Builds HomeViewModel objects from four providers: a Bluetooth manager, a Bluetooth connection
 * manager, a connected-devices repository and an Android Context. create wraps the providers in a
 * new factory. Each get resolves all four in declaration order and forwards them to newInstance,
 * which holds the only constructor call. The providers themselves are stored, so every get asks
 * them again, and their scoping decides whether instances are shared between view models.
 */
package dz.techmology.mobot.features.home;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothConnectionManager;
import dz.techmology.mobot.core.bluetooth.BluetoothManager;
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider;

  private final Provider<ConnectedDevicesRepository> devicesRepositoryProvider;

  /**
   * The Context is resolved like the other dependencies on each get; which Context it is depends
   * on how its provider is bound.
   */
  private final Provider<Context> contextProvider;

  private HomeViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<Context> contextProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.bluetoothConnectionManagerProvider = bluetoothConnectionManagerProvider;
    this.devicesRepositoryProvider = devicesRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HomeViewModel get() {
    // The argument order here must match the HomeViewModel constructor: manager, connection
    // manager, repository, then context.
    return newInstance(bluetoothManagerProvider.get(), bluetoothConnectionManagerProvider.get(), devicesRepositoryProvider.get(), contextProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothConnectionManager> bluetoothConnectionManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<Context> contextProvider) {
    return new HomeViewModel_Factory(bluetoothManagerProvider, bluetoothConnectionManagerProvider, devicesRepositoryProvider, contextProvider);
  }

  /**
   * Static entry point for callers that already hold the dependencies; the values pass through
   * unchanged and unchecked.
   */
  public static HomeViewModel newInstance(BluetoothManager bluetoothManager,
      BluetoothConnectionManager bluetoothConnectionManager,
      ConnectedDevicesRepository devicesRepository, Context context) {
    return new HomeViewModel(bluetoothManager, bluetoothConnectionManager, devicesRepository, context);
  }
}
