/*
 * Builds AuthViewModel objects for Dagger from two providers, one for the AuthRepository and one
 * for the GoogleSignInManager. create captures both providers. get resolves them and passes the
 * results to newInstance, which calls the two-argument constructor. Nothing is cached here, so
 * each get produces a new view model.
 */
package dz.techmology.mobot.features.auth.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import dz.techmology.mobot.core.auth.data.repository.AuthRepository;
import dz.techmology.mobot.features.auth.domain.GoogleSignInManager;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<GoogleSignInManager> googleSignInManagerProvider;

  private AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<GoogleSignInManager> googleSignInManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.googleSignInManagerProvider = googleSignInManagerProvider;
  }

  @Override
  public AuthViewModel get() {
    // Java evaluates arguments left to right, so the repository provider is queried before the
    // sign-in manager provider, matching the constructor's parameter order.
    return newInstance(authRepositoryProvider.get(), googleSignInManagerProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<GoogleSignInManager> googleSignInManagerProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, googleSignInManagerProvider);
  }

  public static AuthViewModel newInstance(AuthRepository authRepository,
      GoogleSignInManager googleSignInManager) {
    return new AuthViewModel(authRepository, googleSignInManager);
  }
}
