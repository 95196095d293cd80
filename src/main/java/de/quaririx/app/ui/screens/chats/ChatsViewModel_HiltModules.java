/*
 * Registers ChatsViewModel with Hilt's ViewModel multibindings via two Dagger modules sharing one
 * lazy class key. BindsModule maps the key to the injected ChatsViewModel, and KeyModule maps the
 * same key to a flag.
 */
package de.quaririx.app.ui.screens.chats;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChatsViewModel_HiltModules {
  private ChatsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ChatsViewModel.class)
    public abstract ViewModel binds(ChatsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ChatsViewModel.class)
    public static boolean provide() {
      // Only the entry's presence matters; the constant true adds ChatsViewModel to the key set.
      return true;
    }
  }
}
