/*
 * Maps SyncWorker's fully qualified class name to its assisted factory, so a worker factory given
 * that name can build it. The key must match the class name exactly.
 */
package com.gardetra.tv.service.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.gardetra.tv.service.sync.SyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      SyncWorker_AssistedFactory factory);
}
