/*
 * Builds GamepadViewModel objects from three dependency providers: a Bluetooth manager, a settings
 * repository and a connected-devices repository. create stores the providers once. Each get call
 * then resolves all three in that order and passes them to newInstance, the only place the
 * constructor is called. The factory keeps providers rather than resolved values, so whether
 * repeated gets share dependencies depends on each provider's own scoping.
 */
package dz.techmology.mobot.features.gamepad;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothManager;
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository;
import dz.techmology.mobot.core.database.repository.SettingsRepository;

public final class GamepadViewModel_Factory implements Factory<GamepadViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<ConnectedDevicesRepository> devicesRepositoryProvider;

  /**
   * Private, so callers obtain a factory only through create, which builds a new factory on every
   * call.
   */
  private GamepadViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.devicesRepositoryProvider = devicesRepositoryProvider;
  }

  @Override
  public GamepadViewModel get() {
    return newInstance(bluetoothManagerProvider.get(), settingsRepositoryProvider.get(), devicesRepositoryProvider.get());
  }

  public static GamepadViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider) {
    return new GamepadViewModel_Factory(bluetoothManagerProvider, settingsRepositoryProvider, devicesRepositoryProvider);
  }

  /**
   * Lets code that already holds the three dependencies build the view model without providers; no
   * null checks are done before the constructor call.
   */
  public static GamepadViewModel newInstance(BluetoothManager bluetoothManager,
      SettingsRepository settingsRepository, ConnectedDevicesRepository devicesRepository) {
    return new GamepadViewModel(bluetoothManager, settingsRepository, devicesRepository);
  }
}
