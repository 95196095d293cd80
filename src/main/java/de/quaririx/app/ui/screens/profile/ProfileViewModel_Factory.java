package de.quaririx.app.ui.screens.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.domain.repository.AuthRepository;
import de.quaririx.app.domain.repository.SocialRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<SocialRepository> socialRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  /**
   * Stores both providers without calling them; nothing is resolved until get() runs.
   */
  public ProfileViewModel_Factory(Provider<SocialRepository> socialRepoProvider,
      Provider<AuthRepository> authRepoProvider) {
    this.socialRepoProvider = socialRepoProvider;
    this.authRepoProvider = authRepoProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Both repositories are fetched on every call, social first, then auth, before the constructor
    // runs.
    return newInstance(socialRepoProvider.get(), authRepoProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<SocialRepository> socialRepoProvider,
      Provider<AuthRepository> authRepoProvider) {
    return new ProfileViewModel_Factory(socialRepoProvider, authRepoProvider);
  }

  /**
   * Argument order must match ProfileViewModel's constructor: social repository first, then auth
   * repository.
   */
  public static ProfileViewModel newInstance(SocialRepository socialRepo,
      AuthRepository authRepo) {
    return new ProfileViewModel(socialRepo, authRepo);
  }
}
