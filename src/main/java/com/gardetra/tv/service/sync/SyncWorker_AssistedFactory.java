/*
 * Assisted factory type for SyncWorker, implemented by Dagger, taking runtime worker arguments.
 */
package com.gardetra.tv.service.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SyncWorker_AssistedFactory extends WorkerAssistedFactory<SyncWorker> {

  }
