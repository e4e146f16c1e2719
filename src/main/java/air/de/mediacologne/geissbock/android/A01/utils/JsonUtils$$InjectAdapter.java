/*
 * Dagger binding for JsonUtils. With no injected fields it skips attach, and get just calls the
 * no-argument constructor; it is registered as a singleton.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.utils.JsonUtils}
 */
public final class JsonUtils$$InjectAdapter extends Binding<JsonUtils> implements Provider<JsonUtils> {

  public JsonUtils$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.utils.JsonUtils", "members/air.de.mediacologne.geissbock.android.A01.utils.JsonUtils", true, JsonUtils.class);
  }

  @Override public JsonUtils get() {
    return new JsonUtils();
  }

}
