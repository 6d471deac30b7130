/*
 * Registers OnboardingViewModel with Hilt's view model lookup. BindsModule places it in the
 * ViewModel map under its fully qualified class name, and KeyModule adds that same name to the key
 * set. The two strings must match exactly for lookup to succeed.
 */
package com.gardetra.tv.presentation.onboarding;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OnboardingViewModel_HiltModules {
  private OnboardingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.gardetra.tv.presentation.onboarding.OnboardingViewModel")
    public abstract ViewModel binds(OnboardingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.gardetra.tv.presentation.onboarding.OnboardingViewModel";
    }
  }
}
