/*
 * Builds ModesViewModel instances for Dagger from two providers, one for BluetoothManager and one
 * for ConnectedDevicesRepository. create wraps the providers. get pulls a value from each provider
 * on every call and hands both to newInstance, which runs the constructor in that argument order.
 */
package dz.techmology.mobot.features.bluetooth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothManager;
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository;

public final class ModesViewModel_Factory implements Factory<ModesViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<ConnectedDevicesRepository> devicesRepositoryProvider;

  private ModesViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.devicesRepositoryProvider = devicesRepositoryProvider;
  }

  /**
   * Each call asks both providers again, so whether the dependencies are shared between ViewModels
   * depends on how they are bound.
   */
  @Override
  public ModesViewModel get() {
    return newInstance(bluetoothManagerProvider.get(), devicesRepositoryProvider.get());
  }

  public static ModesViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider) {
    return new ModesViewModel_Factory(bluetoothManagerProvider, devicesRepositoryProvider);
  }

  /**
   * Static path for building the ViewModel from ready instances, without providers.
   */
  public static ModesViewModel newInstance(BluetoothManager bluetoothManager,
      ConnectedDevicesRepository devicesRepository) {
    return new ModesViewModel(bluetoothManager, devicesRepository);
  }
}
