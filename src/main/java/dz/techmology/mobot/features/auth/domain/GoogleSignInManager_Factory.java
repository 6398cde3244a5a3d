/*
 * Builds GoogleSignInManager objects for Dagger from a provider of an Android Context: create
 * stores the provider, and each get fetches a Context from it and hands it to newInstance, so
 * every call yields a new manager.
 */
package dz.techmology.mobot.features.auth.domain;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GoogleSignInManager_Factory implements Factory<GoogleSignInManager> {
  private final Provider<Context> appContextProvider;

  private GoogleSignInManager_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public GoogleSignInManager get() {
    return newInstance(appContextProvider.get());
  }

  public static GoogleSignInManager_Factory create(Provider<Context> appContextProvider) {
    return new GoogleSignInManager_Factory(appContextProvider);
  }

  public static GoogleSignInManager newInstance(Context appContext) {
    return new GoogleSignInManager(appContext);
  }
}
