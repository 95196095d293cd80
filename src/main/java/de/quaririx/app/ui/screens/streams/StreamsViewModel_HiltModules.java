/*
 * Registers StreamsViewModel with Hilt's ViewModel map: BindsModule binds an instance into the map
 * under a lazy class key, and KeyModule adds the same key to the key set.
 */
package de.quaririx.app.ui.screens.streams;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StreamsViewModel_HiltModules {
  private StreamsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(StreamsViewModel.class)
    public abstract ViewModel binds(StreamsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(StreamsViewModel.class)
    public static boolean provide() {
      // The boolean only marks the key as present in the key set.
      return true;
    }
  }
}
