/*
 * Builds RequirementsViewModel objects from two providers, a permissions manager and a Bluetooth
 * state monitor. create stores the providers. Each get resolves both, permissions first, and
 * passes them to newInstance, which holds the sole constructor call. Sharing of the monitor or the
 * manager between view models depends entirely on the providers' scoping.
 */
package dz.techmology.mobot.features.requirements;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothStateMonitor;
import dz.techmology.mobot.core.requirements.PermissionsManager;

public final class RequirementsViewModel_Factory implements Factory<RequirementsViewModel> {
  private final Provider<PermissionsManager> permissionsManagerProvider;

  private final Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider;

  private RequirementsViewModel_Factory(Provider<PermissionsManager> permissionsManagerProvider,
      Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider) {
    this.permissionsManagerProvider = permissionsManagerProvider;
    this.bluetoothStateMonitorProvider = bluetoothStateMonitorProvider;
  }

  @Override
  public RequirementsViewModel get() {
    // Providers are queried on every call, not cached, so a fresh get reflects the providers'
    // current bindings.
    return newInstance(permissionsManagerProvider.get(), bluetoothStateMonitorProvider.get());
  }

  public static RequirementsViewModel_Factory create(
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider) {
    return new RequirementsViewModel_Factory(permissionsManagerProvider, bluetoothStateMonitorProvider);
  }

  /**
   * Direct construction path for callers holding the dependencies; no validation happens before
   * the constructor.
   */
  public static RequirementsViewModel newInstance(PermissionsManager permissionsManager,
      BluetoothStateMonitor bluetoothStateMonitor) {
    return new RequirementsViewModel(permissionsManager, bluetoothStateMonitor);
  }
}
