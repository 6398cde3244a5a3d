/*
 * Builds SettingsViewModel instances for dependency injection. create() stores five providers, and
 * each get() call asks every provider for its value and passes the results to newInstance in
 * constructor order. newInstance lets code that already holds the five dependencies build the view
 * model without any providers. No view model is cached, so every get() returns a separate object.
 */
package dz.techmology.mobot.features.settings.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.auth.data.repository.AuthRepository;
import dz.techmology.mobot.core.bluetooth.BluetoothManager;
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository;
import dz.techmology.mobot.core.database.repository.SettingsRepository;
import dz.techmology.mobot.core.ui.locale.LocaleManager;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * The providers are kept rather than resolved here, so no dependency is requested until get()
   * runs.
   */
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<ConnectedDevicesRepository> devicesRepositoryProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * The constructor is private, so instances come only from create().
   */
  private SettingsViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<LocaleManager> localeManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.devicesRepositoryProvider = devicesRepositoryProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.localeManagerProvider = localeManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The argument order must match newInstance: settings, devices, bluetooth, locale, auth.
    // Swapping two arguments of the same type would compile but wire them wrongly.
    return newInstance(settingsRepositoryProvider.get(), devicesRepositoryProvider.get(), bluetoothManagerProvider.get(), localeManagerProvider.get(), authRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ConnectedDevicesRepository> devicesRepositoryProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<LocaleManager> localeManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SettingsViewModel_Factory(settingsRepositoryProvider, devicesRepositoryProvider, bluetoothManagerProvider, localeManagerProvider, authRepositoryProvider);
  }

  /**
   * Builds the view model directly from ready dependencies, with no provider lookup.
   */
  public static SettingsViewModel newInstance(SettingsRepository settingsRepository,
      ConnectedDevicesRepository devicesRepository, BluetoothManager bluetoothManager,
      LocaleManager localeManager, AuthRepository authRepository) {
    return new SettingsViewModel(settingsRepository, devicesRepository, bluetoothManager, localeManager, authRepository);
  }
}
