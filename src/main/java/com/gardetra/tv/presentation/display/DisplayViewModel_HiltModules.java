/*
 * Registers DisplayViewModel with Hilt's view model lookup under its fully qualified class name.
 * The map entry and the key-set entry must use identical strings, or the lookup by name fails.
 */
package com.gardetra.tv.presentation.display;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DisplayViewModel_HiltModules {
  private DisplayViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.gardetra.tv.presentation.display.DisplayViewModel")
    public abstract ViewModel binds(DisplayViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.gardetra.tv.presentation.display.DisplayViewModel";
    }
  }
}
