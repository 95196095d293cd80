/*
 * Builds StreamsViewModel instances through Dagger. get() takes a StreamRepository from the stored
 * provider and hands it to newInstance, so every call yields a new view model. create wraps a
 * provider, while newInstance takes the repository directly.
 */
package de.quaririx.app.ui.screens.streams;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.domain.repository.StreamRepository;

public final class StreamsViewModel_Factory implements Factory<StreamsViewModel> {
  private final Provider<StreamRepository> streamRepositoryProvider;

  public StreamsViewModel_Factory(Provider<StreamRepository> streamRepositoryProvider) {
    this.streamRepositoryProvider = streamRepositoryProvider;
  }

  @Override
  public StreamsViewModel get() {
    // The provider is queried on each call rather than once at construction.
    return newInstance(streamRepositoryProvider.get());
  }

  public static StreamsViewModel_Factory create(
      Provider<StreamRepository> streamRepositoryProvider) {
    return new StreamsViewModel_Factory(streamRepositoryProvider);
  }

  public static StreamsViewModel newInstance(StreamRepository streamRepository) {
    return new StreamsViewModel(streamRepository);
  }
}
