/*
 * Hilt module that builds two separate HTTP stacks, one for the stream server and one for the
 * community server, each an OkHttpClient feeding its own Retrofit instance. The @Named qualifiers
 * keep the two clients and Retrofits apart, while the two API services need no qualifier because
 * their types differ. Both clients share the logging and session-expired interceptors. They differ
 * in how authorization is attached and in the cookie jar, which only the stream client uses.
 */
package de.quaririx.app.data.remote

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import de.quaririx.app.BuildConfig
import de.quaririx.app.data.local.TokenStore
import de.quaririx.app.data.remote.interceptors.AuthInterceptor
import de.quaririx.app.data.remote.interceptors.CookieJarImpl
import de.quaririx.app.data.remote.interceptors.SessionExpiredInterceptor
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    // Community APIs
    private val COMMUNITY_BASE_URL = BuildConfig.COMMUNITY_BASE_URL
    // Stream APIs
    private val STREAM_BASE_URL    = BuildConfig.STREAM_BASE_URL

    @Provides @Singleton
    fun provideLogging(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().apply {
            // Level BODY logs headers and full bodies, including the Authorization header that the
            // stream client adds before this interceptor runs; release builds use NONE and log
            // nothing.
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY
                    else HttpLoggingInterceptor.Level.NONE
        }

    // ── Stream OkHttpClient mit JWT-Authorization ───────────────
    @Provides @Named("stream") @Singleton
    fun provideStreamOkHttp(
        cookieJar:    CookieJarImpl,
        tokenStore:   TokenStore,
        sessionExpiredInterceptor: SessionExpiredInterceptor,
        logging:      HttpLoggingInterceptor
    ): OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .addInterceptor { chain ->
            val jwt = tokenStore.streamJwt
            // The JWT is read from TokenStore on every request, so a login or logout takes effect
            // without rebuilding the singleton client. With no JWT the request goes out unchanged.
            val req = if (jwt != null) {
                // header() replaces any Authorization header already on the request instead of
                // adding a second one.
                chain.request().newBuilder()
                    .header("Authorization", "Bearer $jwt")
                    .build()
            } else chain.request()
            // Application interceptors run in the order they were added, so this request next
            // passes through the session-expired and logging interceptors.
            chain.proceed(req)
        }
        .addInterceptor(sessionExpiredInterceptor)
        .addInterceptor(logging)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    // ── Community OkHttpClient ──────────────────
    @Provides @Named("community") @Singleton
    fun provideCommunityOkHttp(
        authInterceptor:        AuthInterceptor,
        sessionExpiredInterceptor: SessionExpiredInterceptor,
        logging:                HttpLoggingInterceptor
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(sessionExpiredInterceptor)
        .addInterceptor(logging)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    // ── Stream Retrofit ────────────────────────────────────
    @Provides @Named("stream") @Singleton
    fun provideStreamRetrofit(
        @Named("stream") okHttp: OkHttpClient
    ): Retrofit = Retrofit.Builder()
        .baseUrl(STREAM_BASE_URL)
        .client(okHttp)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    // ── Community Retrofit ─────────────────────────────────────
    @Provides @Named("community") @Singleton
    fun provideCommunityRetrofit(
        @Named("community") okHttp: OkHttpClient
    ): Retrofit = Retrofit.Builder()
        .baseUrl(COMMUNITY_BASE_URL)
        .client(okHttp)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    // ── API Services ──────────────────────────────────────────────────────────
    @Provides @Singleton
    fun provideStreamApiService(
        @Named("stream") retrofit: Retrofit
    ): StreamApiService = retrofit.create(StreamApiService::class.java)

    /**
     * Retrofit requires the base URL to end with a slash; the service's relative api paths are
     * then resolved beneath it.
     */
    @Provides @Singleton
    fun provideCommunityApiService(
        @Named("community") retrofit: Retrofit
    ): CommunityApiService = retrofit.create(CommunityApiService::class.java)
}
