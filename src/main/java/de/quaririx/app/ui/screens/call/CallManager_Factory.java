/*
 * Builds CallManager objects from a ChatSocketService and a TokenStore: create keeps the two
 * providers, get pulls one value from each in that order, and newInstance passes them straight to
 * the CallManager constructor.
 */
package de.quaririx.app.ui.screens.call;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.local.TokenStore;
import de.quaririx.app.data.remote.ChatSocketService;

public final class CallManager_Factory implements Factory<CallManager> {
    private final Provider<ChatSocketService> chatSocketProvider;

    private final Provider<TokenStore> tokenStoreProvider;

    public CallManager_Factory(Provider<ChatSocketService> chatSocketProvider,
        Provider<TokenStore> tokenStoreProvider) {
        this.chatSocketProvider = chatSocketProvider;
        this.tokenStoreProvider = tokenStoreProvider;
    }

    @Override
    public CallManager get() { return newInstance(chatSocketProvider.get(), tokenStoreProvider.get()); }
    /**
     * get() builds a new CallManager each time; the singleton scope is the component's.
     */
    public static CallManager_Factory create(Provider<ChatSocketService> chatSocketProvider,
        Provider<TokenStore> tokenStoreProvider) {
        return new CallManager_Factory(chatSocketProvider, tokenStoreProvider);
    }
    /**
     * Lets callers that already hold both dependencies build a CallManager without providers. The
     * chat socket comes first and the token store second, as in the constructor.
     */
    public static CallManager newInstance(ChatSocketService chatSocket, TokenStore tokenStore) {
        return new CallManager(chatSocket, tokenStore);
    }
}
