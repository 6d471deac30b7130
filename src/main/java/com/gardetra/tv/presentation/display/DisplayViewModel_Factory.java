/*
 * Builds DisplayViewModel instances from seven dependency providers. The constructor, or the
 * static create method, stores one Provider per dependency. Each call to get pulls a value from
 * every provider and passes all seven to newInstance, which calls the DisplayViewModel
 * constructor. Nothing is cached here, so each get returns a separate DisplayViewModel. Whether
 * the dependencies themselves are shared depends on how their providers are bound.
 */
package com.gardetra.tv.presentation.display;

import com.gardetra.tv.core.config.AppConfig;
import com.gardetra.tv.core.rendering.RenderingEngine;
import com.gardetra.tv.data.remote.websocket.WebSocketClient;
import com.gardetra.tv.domain.repository.IMediaRepository;
import com.gardetra.tv.domain.repository.IRestaurantRepository;
import com.gardetra.tv.domain.repository.IScreenRepository;
import com.gardetra.tv.util.NetworkMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DisplayViewModel_Factory implements Factory<DisplayViewModel> {
  /**
   * Providers are held instead of resolved values, so each dependency is fetched only when get
   * runs, not when the factory is built.
   */
  private final Provider<IScreenRepository> screenRepositoryProvider;

  private final Provider<IMediaRepository> mediaRepositoryProvider;

  private final Provider<IRestaurantRepository> restaurantRepositoryProvider;

  private final Provider<RenderingEngine> renderingEngineProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<WebSocketClient> webSocketClientProvider;

  public DisplayViewModel_Factory(Provider<IScreenRepository> screenRepositoryProvider,
      Provider<IMediaRepository> mediaRepositoryProvider,
      Provider<IRestaurantRepository> restaurantRepositoryProvider,
      Provider<RenderingEngine> renderingEngineProvider, Provider<AppConfig> appConfigProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<WebSocketClient> webSocketClientProvider) {
    this.screenRepositoryProvider = screenRepositoryProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.restaurantRepositoryProvider = restaurantRepositoryProvider;
    this.renderingEngineProvider = renderingEngineProvider;
    this.appConfigProvider = appConfigProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.webSocketClientProvider = webSocketClientProvider;
  }

  @Override
  public DisplayViewModel get() {
    // Providers are asked in constructor-parameter order. If one of them throws, the later ones
    // are never consulted and no view model is built.
    return newInstance(screenRepositoryProvider.get(), mediaRepositoryProvider.get(), restaurantRepositoryProvider.get(), renderingEngineProvider.get(), appConfigProvider.get(), networkMonitorProvider.get(), webSocketClientProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, so the component can obtain the factory
   * without a direct new expression.
   */
  public static DisplayViewModel_Factory create(
      Provider<IScreenRepository> screenRepositoryProvider,
      Provider<IMediaRepository> mediaRepositoryProvider,
      Provider<IRestaurantRepository> restaurantRepositoryProvider,
      Provider<RenderingEngine> renderingEngineProvider, Provider<AppConfig> appConfigProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<WebSocketClient> webSocketClientProvider) {
    return new DisplayViewModel_Factory(screenRepositoryProvider, mediaRepositoryProvider, restaurantRepositoryProvider, renderingEngineProvider, appConfigProvider, networkMonitorProvider, webSocketClientProvider);
  }

  /**
   * Builds a view model from dependencies that are already resolved, bypassing the providers. get
   * routes through here, so construction lives in one place.
   */
  public static DisplayViewModel newInstance(IScreenRepository screenRepository,
      IMediaRepository mediaRepository, IRestaurantRepository restaurantRepository,
      RenderingEngine renderingEngine, AppConfig appConfig, NetworkMonitor networkMonitor,
      WebSocketClient webSocketClient) {
    return new DisplayViewModel(screenRepository, mediaRepository, restaurantRepository, renderingEngine, appConfig, networkMonitor, webSocketClient);
  }
}
