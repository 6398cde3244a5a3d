/*
 * Supplies SettingsDao. get first obtains MobotDatabase from databaseProvider, then asks
 * DatabaseModule.provideSettingsDao for the dao of that database and throws if it is null. Nothing
 * is cached here, so each get repeats both steps unless the component scopes the binding.
 */
package dz.techmology.mobot.core.database.di;

import dz.techmology.mobot.core.database.MobotDatabase;
import dz.techmology.mobot.core.database.dao.SettingsDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideSettingsDaoFactory implements Factory<SettingsDao> {
  private final Provider<MobotDatabase> databaseProvider;

  private DatabaseModule_ProvideSettingsDaoFactory(Provider<MobotDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SettingsDao get() {
    return provideSettingsDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSettingsDaoFactory create(Provider<MobotDatabase> databaseProvider) {
    return new DatabaseModule_ProvideSettingsDaoFactory(databaseProvider);
  }

  public static SettingsDao provideSettingsDao(MobotDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSettingsDao(database));
  }
}
