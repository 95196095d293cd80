package de.quaririx.app.ui.screens.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.quaririx.app.data.local.UserPreferences;
import de.quaririx.app.domain.repository.AuthRepository;
import de.quaririx.app.domain.repository.SocialRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<SocialRepository> socialRepoProvider;

  private final Provider<AuthRepository> authRepoProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  /**
   * Stores the providers without calling them; nothing is resolved until get() runs.
   */
  public ProfileViewModel_Factory(Provider<SocialRepository> socialRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<UserPreferences> userPreferencesProvider) {
    this.socialRepoProvider = socialRepoProvider;
    this.authRepoProvider = authRepoProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public ProfileViewModel get() {
    // The dependencies are fetched on every call, social first, then auth, then preferences, before
    // the constructor runs.
    return newInstance(socialRepoProvider.get(), authRepoProvider.get(), userPreferencesProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<SocialRepository> socialRepoProvider,
      Provider<AuthRepository> authRepoProvider, Provider<UserPreferences> userPreferencesProvider) {
    return new ProfileViewModel_Factory(socialRepoProvider, authRepoProvider, userPreferencesProvider);
  }

  /**
   * Argument order must match ProfileViewModel's constructor: social repository first, then auth
   * repository, then user preferences.
   */
  public static ProfileViewModel newInstance(SocialRepository socialRepo,
      AuthRepository authRepo, UserPreferences userPreferences) {
    return new ProfileViewModel(socialRepo, authRepo, userPreferences);
  }
}
