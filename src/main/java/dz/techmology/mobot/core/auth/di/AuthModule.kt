/*
 * Builds the auth network chain as singletons. The AuthInterceptor goes into one OkHttpClient,
 * that client backs one Retrofit that uses Gson, and Retrofit creates the AuthApiService.
 */
package dz.techmology.mobot.core.auth.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dz.techmology.mobot.core.auth.data.OAuthConfig
import dz.techmology.mobot.core.auth.data.api.AuthApiService
import dz.techmology.mobot.core.auth.data.api.AuthInterceptor
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Hilt module for the auth backend client
 */
@Module
@InstallIn(SingletonComponent::class)
object AuthModule {

    /** JVM system property that replaces [OAuthConfig.AUTH_BASE], e.g. with a local test server. */
    const val AUTH_BASE_URL_PROPERTY = "mobot.auth.baseUrl"

    @Provides
    @Singleton
    fun provideOkHttpClient(authInterceptor: AuthInterceptor): OkHttpClient {
        // Every request made by this client passes through authInterceptor.
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // The system property wins when it is set; otherwise OAuthConfig.AUTH_BASE is used.
        // Retrofit rejects a base URL whose path does not end in a slash.
        return Retrofit.Builder()
            .baseUrl(System.getProperty(AUTH_BASE_URL_PROPERTY, OAuthConfig.AUTH_BASE))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    fun provideAuthApiService(retrofit: Retrofit): AuthApiService {
        return retrofit.create(AuthApiService::class.java)
    }
}
