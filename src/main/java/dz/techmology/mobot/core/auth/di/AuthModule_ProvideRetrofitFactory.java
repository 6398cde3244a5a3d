/*
 * Dagger factory for Retrofit. get() takes an OkHttpClient from its provider and calls
 * AuthModule.provideRetrofit through the static helper, which rejects a null result.
 */
package dz.techmology.mobot.core.auth.di;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AuthModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private AuthModule_ProvideRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Each call builds a new Retrofit through AuthModule.provideRetrofit.
    return provideRetrofit(okHttpClientProvider.get());
  }

  public static AuthModule_ProvideRetrofitFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AuthModule_ProvideRetrofitFactory(okHttpClientProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideRetrofit(okHttpClient));
  }
}
