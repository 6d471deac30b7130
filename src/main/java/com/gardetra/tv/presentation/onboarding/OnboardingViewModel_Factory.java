/*
 * Builds OnboardingViewModel instances from providers for the API service, the screen repository
 * and the app config. The constructor or create stores the providers. get resolves all three at
 * call time and hands them to newInstance, which invokes the view model constructor, so every get
 * call returns a new view model.
 */
package com.gardetra.tv.presentation.onboarding;

import com.gardetra.tv.core.config.AppConfig;
import com.gardetra.tv.data.remote.api.GardeTraApiService;
import com.gardetra.tv.domain.repository.IScreenRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<GardeTraApiService> apiServiceProvider;

  private final Provider<IScreenRepository> screenRepositoryProvider;

  private final Provider<AppConfig> appConfigProvider;

  public OnboardingViewModel_Factory(Provider<GardeTraApiService> apiServiceProvider,
      Provider<IScreenRepository> screenRepositoryProvider,
      Provider<AppConfig> appConfigProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.screenRepositoryProvider = screenRepositoryProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Resolved in constructor-parameter order: API service, screen repository, then config.
    return newInstance(apiServiceProvider.get(), screenRepositoryProvider.get(), appConfigProvider.get());
  }

  public static OnboardingViewModel_Factory create(
      Provider<GardeTraApiService> apiServiceProvider,
      Provider<IScreenRepository> screenRepositoryProvider,
      Provider<AppConfig> appConfigProvider) {
    return new OnboardingViewModel_Factory(apiServiceProvider, screenRepositoryProvider, appConfigProvider);
  }

  /**
   * Lets callers build the view model directly from resolved dependencies, without any providers.
   */
  public static OnboardingViewModel newInstance(GardeTraApiService apiService,
      IScreenRepository screenRepository, AppConfig appConfig) {
    return new OnboardingViewModel(apiService, screenRepository, appConfig);
  }
}
