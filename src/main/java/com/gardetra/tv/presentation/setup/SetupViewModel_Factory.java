/*
 * Builds SetupViewModel instances from four providers: branch, screen and media repositories plus
 * the app config. The constructor or create keeps the providers. Each get call resolves them in
 * constructor order and passes the values to newInstance, which calls the SetupViewModel
 * constructor. No instance is retained, so repeated get calls produce distinct view models.
 */
package com.gardetra.tv.presentation.setup;

import com.gardetra.tv.core.config.AppConfig;
import com.gardetra.tv.domain.repository.IBranchRepository;
import com.gardetra.tv.domain.repository.IMediaRepository;
import com.gardetra.tv.domain.repository.IScreenRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetupViewModel_Factory implements Factory<SetupViewModel> {
  /**
   * Stored unresolved, so the branch repository is obtained only when a view model is actually
   * requested.
   */
  private final Provider<IBranchRepository> branchRepositoryProvider;

  private final Provider<IScreenRepository> screenRepositoryProvider;

  private final Provider<IMediaRepository> mediaRepositoryProvider;

  private final Provider<AppConfig> appConfigProvider;

  public SetupViewModel_Factory(Provider<IBranchRepository> branchRepositoryProvider,
      Provider<IScreenRepository> screenRepositoryProvider,
      Provider<IMediaRepository> mediaRepositoryProvider,
      Provider<AppConfig> appConfigProvider) {
    this.branchRepositoryProvider = branchRepositoryProvider;
    this.screenRepositoryProvider = screenRepositoryProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public SetupViewModel get() {
    // Order here must mirror newInstance: branch, screen, media, then config. Providers later in
    // the list are not called if an earlier one throws.
    return newInstance(branchRepositoryProvider.get(), screenRepositoryProvider.get(), mediaRepositoryProvider.get(), appConfigProvider.get());
  }

  public static SetupViewModel_Factory create(
      Provider<IBranchRepository> branchRepositoryProvider,
      Provider<IScreenRepository> screenRepositoryProvider,
      Provider<IMediaRepository> mediaRepositoryProvider,
      Provider<AppConfig> appConfigProvider) {
    return new SetupViewModel_Factory(branchRepositoryProvider, screenRepositoryProvider, mediaRepositoryProvider, appConfigProvider);
  }

  /**
   * Direct construction path for callers that already hold all four dependencies.
   */
  public static SetupViewModel newInstance(IBranchRepository branchRepository,
      IScreenRepository screenRepository, IMediaRepository mediaRepository, AppConfig appConfig) {
    return new SetupViewModel(branchRepository, screenRepository, mediaRepository, appConfig);
  }
}
