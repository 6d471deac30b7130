/*
 * Builds MemoryMonitor objects from a context, a coroutine scope and an image loader. get() pulls
 * one value from each of the three providers and passes them to newInstance, which calls the
 * constructor. create wraps the providers into a factory, while newInstance serves callers that
 * already hold the dependencies.
 */
package com.gardetra.tv.util;

import android.content.Context;

import coil.ImageLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class MemoryMonitor_Factory implements Factory<MemoryMonitor> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  public MemoryMonitor_Factory(Provider<Context> contextProvider,
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    this.contextProvider = contextProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public MemoryMonitor get() {
    // The providers are queried in constructor argument order on every call, and newInstance
    // always constructs, so each get() yields a new MemoryMonitor.
    return newInstance(contextProvider.get(), applicationScopeProvider.get(), imageLoaderProvider.get());
  }

  public static MemoryMonitor_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    return new MemoryMonitor_Factory(contextProvider, applicationScopeProvider, imageLoaderProvider);
  }

  public static MemoryMonitor newInstance(Context context, CoroutineScope applicationScope,
      ImageLoader imageLoader) {
    return new MemoryMonitor(context, applicationScope, imageLoader);
  }
}
