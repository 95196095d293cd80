/*
 * Declares two Dagger modules that register StreamFeedViewModel with Hilt under a lazy class key.
 * BindsModule maps that key to the injected instance typed as ViewModel. KeyModule adds the same
 * key to the key set, which lists the classes Hilt treats as view models.
 */
package de.quaririx.app.ui.screens.watch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StreamFeedViewModel_HiltModules {
  private StreamFeedViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(StreamFeedViewModel.class)
    public abstract ViewModel binds(StreamFeedViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key's presence in the set matters; the value is always true.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(StreamFeedViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
