/*
 * Registers RequirementsViewModel with Hilt's view-model lookup. BindsModule puts the injected
 * view model into the HiltViewModelMap. KeyModule adds the same LazyClassKey to the key set. Both
 * entries must use the same class key to match up.
 */
package dz.techmology.mobot.features.requirements;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RequirementsViewModel_HiltModules {
  private RequirementsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RequirementsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(RequirementsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RequirementsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the entry's presence under the class key is used; the true value itself carries
      // nothing further.
      return true;
    }
  }
}
