/*
 * Builds a ConnectedDevicesRepository from a ConnectedDevicesDao by calling DatabaseModule's
 * shared instance rather than a constructor. It sits downstream of the DAO factory. get() pulls
 * the DAO from its provider and passes it through the static provide method, which rejects a null
 * result.
 */
package dz.techmology.mobot.core.database.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dz.techmology.mobot.core.database.dao.ConnectedDevicesDao;
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository;

public final class DatabaseModule_ProvideConnectedDevicesRepositoryFactory implements Factory<ConnectedDevicesRepository> {
  private final Provider<ConnectedDevicesDao> daoProvider;

  private DatabaseModule_ProvideConnectedDevicesRepositoryFactory(
      Provider<ConnectedDevicesDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public ConnectedDevicesRepository get() {
    // Each get() call does a new DAO lookup and returns whatever the module builds, with no
    // caching here.
    return provideConnectedDevicesRepository(daoProvider.get());
  }

  public static DatabaseModule_ProvideConnectedDevicesRepositoryFactory create(
      Provider<ConnectedDevicesDao> daoProvider) {
    return new DatabaseModule_ProvideConnectedDevicesRepositoryFactory(daoProvider);
  }

  public static ConnectedDevicesRepository provideConnectedDevicesRepository(
      ConnectedDevicesDao dao) {
    // A null from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideConnectedDevicesRepository(dao));
  }
}
