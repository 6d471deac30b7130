/*
 * Fills MainActivity's appConfig, webSocketClient and appUpdater fields. The constructor or create
 * stores three providers, and injectMembers calls each provider's get() and hands the result to
 * the matching static setter. The providers are read in a fixed order on every call, so AppConfig
 * is obtained before WebSocketClient and AppUpdater.
 */
package com.gardetra.tv;

import com.gardetra.tv.core.config.AppConfig;
import com.gardetra.tv.data.remote.update.AppUpdater;
import com.gardetra.tv.data.remote.websocket.WebSocketClient;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppConfig> appConfigProvider;

  private final Provider<WebSocketClient> webSocketClientProvider;

  private final Provider<AppUpdater> appUpdaterProvider;

  public MainActivity_MembersInjector(Provider<AppConfig> appConfigProvider,
      Provider<WebSocketClient> webSocketClientProvider,
      Provider<AppUpdater> appUpdaterProvider) {
    this.appConfigProvider = appConfigProvider;
    this.webSocketClientProvider = webSocketClientProvider;
    this.appUpdaterProvider = appUpdaterProvider;
  }

  // Static factory equal to the constructor; it stores the providers without calling them.
  public static MembersInjector<MainActivity> create(Provider<AppConfig> appConfigProvider,
      Provider<WebSocketClient> webSocketClientProvider,
      Provider<AppUpdater> appUpdaterProvider) {
    return new MainActivity_MembersInjector(appConfigProvider, webSocketClientProvider, appUpdaterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectAppConfig(instance, appConfigProvider.get());
    injectWebSocketClient(instance, webSocketClientProvider.get());
    injectAppUpdater(instance, appUpdaterProvider.get());
  }

  // Each static setter writes its field directly, so it can also be called on its own with a ready
  // value, bypassing the providers; none of them checks for null.
  public static void injectAppConfig(MainActivity instance, AppConfig appConfig) {
    instance.appConfig = appConfig;
  }

  public static void injectWebSocketClient(MainActivity instance, WebSocketClient webSocketClient) {
    instance.webSocketClient = webSocketClient;
  }

  public static void injectAppUpdater(MainActivity instance, AppUpdater appUpdater) {
    instance.appUpdater = appUpdater;
  }
}
