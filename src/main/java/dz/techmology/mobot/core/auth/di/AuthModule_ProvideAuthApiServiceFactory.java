/*
 * Dagger factory for AuthApiService. get() pulls a Retrofit from its provider and passes it to
 * AuthModule.provideAuthApiService, and the static helper rejects a null result from the module.
 */
package dz.techmology.mobot.core.auth.di;

import dz.techmology.mobot.core.auth.data.api.AuthApiService;
import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AuthModule_ProvideAuthApiServiceFactory implements Factory<AuthApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private AuthModule_ProvideAuthApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuthApiService get() {
    // Each call asks the provider anew; any reuse of one instance comes from the provider, not
    // from this class.
    return provideAuthApiService(retrofitProvider.get());
  }

  public static AuthModule_ProvideAuthApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new AuthModule_ProvideAuthApiServiceFactory(retrofitProvider);
  }

  public static AuthApiService provideAuthApiService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideAuthApiService(retrofit));
  }
}
