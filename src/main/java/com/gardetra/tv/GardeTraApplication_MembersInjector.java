/*
 * Sets GardeTraApplication's workerFactory field: injectMembers calls get() on the stored provider
 * and passes the result to the static setter.
 */
package com.gardetra.tv;

import androidx.hilt.work.HiltWorkerFactory;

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
public final class GardeTraApplication_MembersInjector implements MembersInjector<GardeTraApplication> {
  // Read on each injectMembers call, not at construction, so the factory is resolved only when
  // injection runs.
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public GardeTraApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<GardeTraApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new GardeTraApplication_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(GardeTraApplication instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(GardeTraApplication instance,
      HiltWorkerFactory workerFactory) {
    // Direct field write, so workerFactory must not be private; it stays unset until injection
    // runs.
    instance.workerFactory = workerFactory;
  }
}
