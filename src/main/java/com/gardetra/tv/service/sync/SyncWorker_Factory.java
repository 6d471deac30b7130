/*
 * Builds SyncWorker instances that need both runtime arguments and injected dependencies. The
 * three providers are stored at construction. get takes the Context and WorkerParameters supplied
 * when work runs, resolves the screen repository, media repository and config, and passes all five
 * to newInstance. It does not implement Factory, because a no-argument get could not supply the
 * runtime arguments.
 */
package com.gardetra.tv.service.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gardetra.tv.core.config.AppConfig;
import com.gardetra.tv.domain.repository.IMediaRepository;
import com.gardetra.tv.domain.repository.IScreenRepository;

import javax.inject.Provider;

public final class SyncWorker_Factory {
  private final Provider<IScreenRepository> screenRepositoryProvider;

  private final Provider<IMediaRepository> mediaRepositoryProvider;

  private final Provider<AppConfig> appConfigProvider;

  public SyncWorker_Factory(Provider<IScreenRepository> screenRepositoryProvider,
      Provider<IMediaRepository> mediaRepositoryProvider,
      Provider<AppConfig> appConfigProvider) {
    this.screenRepositoryProvider = screenRepositoryProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.appConfigProvider = appConfigProvider;
  }

  /**
   * context and params come first, matching the SyncWorker constructor, followed by the
   * provider-resolved values.
   */
  public SyncWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, screenRepositoryProvider.get(), mediaRepositoryProvider.get(), appConfigProvider.get());
  }

  public static SyncWorker_Factory create(Provider<IScreenRepository> screenRepositoryProvider,
      Provider<IMediaRepository> mediaRepositoryProvider,
      Provider<AppConfig> appConfigProvider) {
    return new SyncWorker_Factory(screenRepositoryProvider, mediaRepositoryProvider, appConfigProvider);
  }

  public static SyncWorker newInstance(Context context, WorkerParameters params,
      IScreenRepository screenRepository, IMediaRepository mediaRepository, AppConfig appConfig) {
    return new SyncWorker(context, params, screenRepository, mediaRepository, appConfig);
  }
}
