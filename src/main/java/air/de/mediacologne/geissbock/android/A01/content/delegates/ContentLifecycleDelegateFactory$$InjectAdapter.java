/*
 * Dagger binding that supplies ContentLifecycleDelegateFactory. The constructor registers the
 * provider key, the members key and the singleton flag, and get() builds a new instance with the
 * no-argument constructor because the factory has nothing to inject.
 */
package air.de.mediacologne.geissbock.android.A01.content.delegates;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ContentLifecycleDelegateFactory$$InjectAdapter extends Binding<ContentLifecycleDelegateFactory> implements Provider<ContentLifecycleDelegateFactory> {

  public ContentLifecycleDelegateFactory$$InjectAdapter() 
  {
    super("air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegateFactory", "members/air.de.mediacologne.geissbock.android.A01.content.delegates.ContentLifecycleDelegateFactory", true, ContentLifecycleDelegateFactory.class);
  }

  @Override
  public ContentLifecycleDelegateFactory get() {
    ContentLifecycleDelegateFactory result = new ContentLifecycleDelegateFactory();

    return result;
  }

}
