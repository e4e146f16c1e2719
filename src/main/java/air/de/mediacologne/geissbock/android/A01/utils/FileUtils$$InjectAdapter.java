/*
 * Dagger binding for FileUtils. It has no injected fields, so it needs no attach step and get
 * simply calls the no-argument constructor.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.utils.FileUtils}
 */
public final class FileUtils$$InjectAdapter extends Binding<FileUtils> implements Provider<FileUtils> {

  public FileUtils$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", "members/air.de.mediacologne.geissbock.android.A01.utils.FileUtils", true, FileUtils.class);
  }

  @Override public FileUtils get() {
    return new FileUtils();
  }

}
