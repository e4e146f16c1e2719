/*
 * Dagger binding that supplies AuthProgressDialogFactory by calling its no-argument constructor;
 * it requests no other bindings and injects no fields.
 */
package air.de.mediacologne.geissbock.android.A01.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {

  public AuthProgressDialogFactory$$InjectAdapter() {
    // The third argument marks the binding as a singleton, matching the class's @Singleton
    // annotation.
    super(
        "air.de.mediacologne.geissbock.android.A01.auth.AuthProgressDialogFactory",
        "members/air.de.mediacologne.geissbock.android.A01.auth.AuthProgressDialogFactory",
        true,
        air.de.mediacologne.geissbock.android.A01.auth.AuthProgressDialogFactory.class);
  }

  @Override
  public air.de.mediacologne.geissbock.android.A01.auth.AuthProgressDialogFactory get() {
    return new air.de.mediacologne.geissbock.android.A01.auth.AuthProgressDialogFactory();
  }

}
