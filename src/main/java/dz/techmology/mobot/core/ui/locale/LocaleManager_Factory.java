/*
 * Supplies LocaleManager objects to Dagger. create wraps a provider of the preferences DataStore.
 * Each get call takes whatever DataStore that provider returns and passes it to newInstance, which
 * calls the constructor, so every get builds a new LocaleManager.
 */
package dz.techmology.mobot.core.ui.locale;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocaleManager_Factory implements Factory<LocaleManager> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private LocaleManager_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public LocaleManager get() {
    return newInstance(dataStoreProvider.get());
  }

  public static LocaleManager_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new LocaleManager_Factory(dataStoreProvider);
  }

  /**
   * Static path that builds a LocaleManager straight from a DataStore the caller already holds,
   * with no provider involved.
   */
  public static LocaleManager newInstance(DataStore<Preferences> dataStore) {
    return new LocaleManager(dataStore);
  }
}
