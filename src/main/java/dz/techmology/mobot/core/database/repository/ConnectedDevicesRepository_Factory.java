/*
 * Creates ConnectedDevicesRepository instances by calling its constructor directly with a DAO
 * taken from the provider. It does not go through DatabaseModule like the module-based factory for
 * the same type.
 */
package dz.techmology.mobot.core.database.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.database.dao.ConnectedDevicesDao;

public final class ConnectedDevicesRepository_Factory implements Factory<ConnectedDevicesRepository> {
  private final Provider<ConnectedDevicesDao> daoProvider;

  private ConnectedDevicesRepository_Factory(Provider<ConnectedDevicesDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public ConnectedDevicesRepository get() {
    // Each call constructs a new repository, and no instance is cached in this factory.
    return newInstance(daoProvider.get());
  }

  public static ConnectedDevicesRepository_Factory create(Provider<ConnectedDevicesDao> daoProvider) {
    return new ConnectedDevicesRepository_Factory(daoProvider);
  }

  public static ConnectedDevicesRepository newInstance(ConnectedDevicesDao dao) {
    return new ConnectedDevicesRepository(dao);
  }
}
