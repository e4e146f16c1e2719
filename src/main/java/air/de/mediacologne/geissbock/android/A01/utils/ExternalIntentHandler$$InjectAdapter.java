/*
 * Dagger binding that builds ExternalIntentHandler instances and fills their TrackerService field.
 * The linker first calls attach to resolve the TrackerService binding. get then constructs the
 * handler and passes it to injectMembers, which copies the resolved service in. The service is
 * reported as a members-injection dependency rather than a constructor one.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler}
 */
public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler> {
  private Binding<TrackerService> _trackerService;

  public ExternalIntentHandler$$InjectAdapter() {
    // Registers under both the plain key and the members key; the true flag marks the binding as a
    // singleton.
    super("air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler", "members/air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler", true, ExternalIntentHandler.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.analytics.TrackerService", ExternalIntentHandler.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
  }

  @Override public ExternalIntentHandler get() {
    ExternalIntentHandler result = new ExternalIntentHandler();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ExternalIntentHandler object) {
    object._trackerService = _trackerService.get();
  }

}
