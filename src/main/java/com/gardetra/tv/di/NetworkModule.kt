/*
 * Wires the HTTP stack. A REST OkHttpClient rewrites the API host to the saved subdomain on each
 * request, and Retrofit and the API service are built on that client. A separate @ForWebSocket
 * client skips the rewrite and never times out reads. One lenient Gson and the app coroutine scope
 * are shared between the REST path and WebSocketClient. Dagger tells the two OkHttpClient bindings
 * apart only by that qualifier, so an unqualified injection always gets the REST client.
 */
package com.gardetra.tv.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.gardetra.tv.core.config.AppConfig
import com.gardetra.tv.data.remote.api.GardeTraApiService
import com.gardetra.tv.data.remote.websocket.WebSocketClient
import com.gardetra.tv.util.NetworkMonitor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlinx.coroutines.CoroutineScope
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Lenient mode lets Gson accept slightly malformed JSON, such as unquoted names, that strict
     * parsing would reject.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson {
        return GsonBuilder()
            .setLenient()
            .create()
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(appConfig: AppConfig): OkHttpClient {
        // This interceptor runs first to modify the URL before logging or connection.
        val subdomainInterceptor = Interceptor { chain ->
            val originalRequest = chain.request()
            // The subdomain is read inside the interceptor on every request, so a changed value in
            // AppConfig applies to the next call without rebuilding the client.
            val originalUrl = originalRequest.url

            // Rewrites the host based on the user's saved subdomain from AppConfig.
            val newRequest = if (originalUrl.host.contains("api-light.net")) {
                // A missing subdomain falls back to a fixed default instead of failing the
                // request.
                val currentSubdomain = appConfig.subdomain ?: "test"

                Timber.d("Interceptor: Original URL = $originalUrl")
                Timber.d("Interceptor: Current subdomain from config = $currentSubdomain")

                // Because the test uses contains(), a host that already carries a subdomain also
                // matches. The host is rebuilt from scratch, so a second pass yields the same URL,
                // and path and query are kept.
                val url = originalUrl.newBuilder()
                    .scheme("https")
                    .host("$currentSubdomain.api-light.net")
                    .build()

                Timber.d("Interceptor: Modified URL = $url")
                originalRequest.newBuilder().url(url).build()
            } else {
                // If it's not an API call, do not modify it.
                Timber.d("Interceptor: Keeping original URL (non-API): $originalUrl")
                originalRequest
            }

            chain.proceed(newRequest)
        }

        // The logging interceptor runs last.
        val loggingInterceptor = HttpLoggingInterceptor { message ->
            Timber.tag("OkHttp").d(message)
        }.apply {
            // BASIC logs only the request line and the response status, size and time, never
            // headers or bodies.
            level = HttpLoggingInterceptor.Level.BASIC
        }

        // Application interceptors run in the order they are added, so the logger sees the
        // rewritten URL. Reads and writes get 60 seconds, against 30 for connecting.
        return OkHttpClient.Builder()
            .addInterceptor(subdomainInterceptor) // Modify URL first
            .addInterceptor(loggingInterceptor)   // Then log the final URL
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    @Provides
    @Singleton
    @ForWebSocket
    fun provideWebSocketOkHttpClient(): OkHttpClient {
        // This client omits the subdomain interceptor.
        val okHttpBuilder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS) // No read timeout for WebSockets
            .writeTimeout(30, TimeUnit.SECONDS)
            .pingInterval(0, TimeUnit.SECONDS) // OkHttp pings disabled
            .retryOnConnectionFailure(true)

        // Socket traffic is logged at verbose level under its own tag, so it can be filtered apart
        // from REST logs.
        val loggingInterceptor = HttpLoggingInterceptor { message ->
            Timber.tag("WebSocket-OkHttp").v(message)
        }
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        okHttpBuilder.addInterceptor(loggingInterceptor)

        return okHttpBuilder.build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        // The trailing slash lets Retrofit resolve relative endpoint paths under /api/v1/. This
        // host only serves as a match for the interceptor, which swaps it for the subdomain host.
        val baseUrl = "https://api-light.net/api/v1/"
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    @Provides
    @Singleton
    fun provideGardeTraApiService(retrofit: Retrofit): GardeTraApiService {
        return retrofit.create(GardeTraApiService::class.java)
    }

    /**
     * The scope comes from the unqualified singleton CoroutineScope binding, so the socket client
     * shares the app-wide supervisor scope.
     */
    @Provides
    @Singleton
    fun provideWebSocketClient(
        @ForWebSocket okHttpClient: OkHttpClient,
        appConfig: AppConfig,
        gson: Gson,
        networkMonitor: NetworkMonitor,
        applicationScope: CoroutineScope
    ): WebSocketClient {
        // The OkHttpClient here is the socket client: no read timeout and no subdomain interceptor.
        return WebSocketClient(okHttpClient, appConfig, gson, networkMonitor, applicationScope)
    }

    // Hostname verification delegating to the platform default.
    private fun provideOkHttpClientHostVerifier(hostname: String, session: SSLSession): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    private fun provideWebSocketOkHttpClientHostVerifier(hostname: String, session: SSLSession): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
