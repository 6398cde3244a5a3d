/*
 * Supplies SettingsRepository by taking a SettingsDao from settingsDaoProvider and passing it to
 * DatabaseModule.provideSettingsRepository, and checkNotNullFromProvides rejects a null result.
 * Its types chain with the database and dao factories, Context to MobotDatabase to SettingsDao to
 * SettingsRepository, and each step reads its input through a provider at the moment get runs.
 */
package dz.techmology.mobot.core.database.di;

import dz.techmology.mobot.core.database.dao.SettingsDao;
import dz.techmology.mobot.core.database.repository.SettingsRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideSettingsRepositoryFactory implements Factory<SettingsRepository> {
  private final Provider<SettingsDao> settingsDaoProvider;

  private DatabaseModule_ProvideSettingsRepositoryFactory(Provider<SettingsDao> settingsDaoProvider) {
    this.settingsDaoProvider = settingsDaoProvider;
  }

  @Override
  public SettingsRepository get() {
    return provideSettingsRepository(settingsDaoProvider.get());
  }

  public static DatabaseModule_ProvideSettingsRepositoryFactory create(Provider<SettingsDao> settingsDaoProvider) {
    return new DatabaseModule_ProvideSettingsRepositoryFactory(settingsDaoProvider);
  }

  public static SettingsRepository provideSettingsRepository(SettingsDao settingsDao) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSettingsRepository(settingsDao));
  }
}
