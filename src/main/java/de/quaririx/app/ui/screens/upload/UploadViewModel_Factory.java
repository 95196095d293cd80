/*
 * Builds UploadViewModel instances through Dagger. get() takes a StreamApiService from the stored
 * provider and passes it to newInstance, giving a new view model per call; create wraps a
 * provider.
 */
package de.quaririx.app.ui.screens.upload;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.remote.StreamApiService;

public final class UploadViewModel_Factory implements Factory<UploadViewModel> {
  private final Provider<StreamApiService> apiProvider;

  public UploadViewModel_Factory(Provider<StreamApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public UploadViewModel get() {
    // The provider is read again on each call.
    return newInstance(apiProvider.get());
  }

  public static UploadViewModel_Factory create(Provider<StreamApiService> apiProvider) {
    return new UploadViewModel_Factory(apiProvider);
  }

  /**
   * Takes the service directly, bypassing any provider.
   */
  public static UploadViewModel newInstance(StreamApiService api) {
    return new UploadViewModel(api);
  }
}
