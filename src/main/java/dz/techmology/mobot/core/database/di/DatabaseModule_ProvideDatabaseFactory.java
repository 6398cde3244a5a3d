/*
 * Supplies MobotDatabase to Dagger. Each get reads a Context from its provider and delegates to
 * DatabaseModule.provideDatabase, and a null result fails at once instead of reaching callers. The
 * factory caches nothing itself, so whether one database is shared depends on how the binding is
 * scoped.
 */
package dz.techmology.mobot.core.database.di;

import android.content.Context;
import dz.techmology.mobot.core.database.MobotDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideDatabaseFactory implements Factory<MobotDatabase> {
  private final Provider<Context> contextProvider;

  private DatabaseModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MobotDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(contextProvider);
  }

  public static MobotDatabase provideDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabase(context));
  }
}
