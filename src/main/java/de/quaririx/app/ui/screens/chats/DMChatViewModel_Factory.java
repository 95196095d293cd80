/*
 * Creates DMChatViewModel objects from a SavedStateHandle and a ChatRepository: create stores both
 * providers, and get resolves them and calls newInstance, which invokes the constructor directly.
 */
package de.quaririx.app.ui.screens.chats;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.domain.repository.ChatRepository;

public final class DMChatViewModel_Factory implements Factory<DMChatViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  public DMChatViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
  }

  @Override
  public DMChatViewModel get() {
    // The SavedStateHandle provider is resolved on every get call, so each new view model receives
    // whatever handle that provider returns at that moment rather than one cached by this factory.
    return newInstance(savedStateHandleProvider.get(), chatRepositoryProvider.get());
  }

  public static DMChatViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> chatRepositoryProvider) {
    return new DMChatViewModel_Factory(savedStateHandleProvider, chatRepositoryProvider);
  }

  public static DMChatViewModel newInstance(SavedStateHandle savedStateHandle,
      ChatRepository chatRepository) {
    return new DMChatViewModel(savedStateHandle, chatRepository);
  }
}
