/*
 * Declares two Dagger modules that register WatchViewModel with Hilt under a lazy class key.
 * BindsModule maps that key to the injected instance as a ViewModel. KeyModule puts the same key
 * into the key set of Hilt view models.
 */
package de.quaririx.app.ui.screens.watch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WatchViewModel_HiltModules {
  private WatchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(WatchViewModel.class)
    public abstract ViewModel binds(WatchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The returned true only marks membership; the key carries the meaning.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(WatchViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
