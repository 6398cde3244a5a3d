/*
 * Produces RequirementsStateHolder objects from a BluetoothStateMonitor and a PermissionsManager,
 * each held as a provider. get() resolves both providers and hands the results to the constructor
 * through newInstance. Callers that already have both instances can also call newInstance
 * directly.
 */
package dz.techmology.mobot.core.requirements;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.bluetooth.BluetoothStateMonitor;

public final class RequirementsStateHolder_Factory implements Factory<RequirementsStateHolder> {
  private final Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider;

  private final Provider<PermissionsManager> permissionsManagerProvider;

  private RequirementsStateHolder_Factory(
      Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider,
      Provider<PermissionsManager> permissionsManagerProvider) {
    this.bluetoothStateMonitorProvider = bluetoothStateMonitorProvider;
    this.permissionsManagerProvider = permissionsManagerProvider;
  }

  @Override
  public RequirementsStateHolder get() {
    // The Bluetooth monitor is fetched before the permissions manager, matching the constructor's
    // argument order. Each get() builds a fresh holder.
    return newInstance(bluetoothStateMonitorProvider.get(), permissionsManagerProvider.get());
  }

  public static RequirementsStateHolder_Factory create(
      Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider,
      Provider<PermissionsManager> permissionsManagerProvider) {
    // This is the only way to obtain the factory, since its constructor is private.
    return new RequirementsStateHolder_Factory(bluetoothStateMonitorProvider, permissionsManagerProvider);
  }

  public static RequirementsStateHolder newInstance(BluetoothStateMonitor bluetoothStateMonitor,
      PermissionsManager permissionsManager) {
    return new RequirementsStateHolder(bluetoothStateMonitor, permissionsManager);
  }
}
