/*
 * Supplies a ConnectedDevicesDao by taking a MobotDatabase from its provider and asking
 * DatabaseModule's shared instance for the DAO. Both the instance get() path and the static
 * provide method go through the same null check. Callers that already hold a database can call the
 * static method directly.
 */
package dz.techmology.mobot.core.database.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dz.techmology.mobot.core.database.MobotDatabase;
import dz.techmology.mobot.core.database.dao.ConnectedDevicesDao;

public final class DatabaseModule_ProvideConnectedDevicesDaoFactory implements Factory<ConnectedDevicesDao> {
  private final Provider<MobotDatabase> databaseProvider;

  private DatabaseModule_ProvideConnectedDevicesDaoFactory(Provider<MobotDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ConnectedDevicesDao get() {
    // The database is fetched from its provider each time get() runs, and this factory keeps no
    // DAO of its own.
    return provideConnectedDevicesDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideConnectedDevicesDaoFactory create(
      Provider<MobotDatabase> databaseProvider) {
    return new DatabaseModule_ProvideConnectedDevicesDaoFactory(databaseProvider);
  }

  public static ConnectedDevicesDao provideConnectedDevicesDao(MobotDatabase database) {
    // Throws a NullPointerException if the module method returns null, rather than passing null
    // on.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideConnectedDevicesDao(database));
  }
}
