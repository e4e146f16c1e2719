/*
 * Wires MediaPlaybackManager into the dependency graph without constructor arguments. attach looks
 * up bindings for the activity lifecycle service and media utils, getDependencies reports both as
 * member dependencies, and get builds an instance and then fills its two fields through
 * injectMembers. attach must run before get or injectMembers, because both binding fields stay
 * null until it does.
 */
package air.de.mediacologne.geissbock.android.A01.content;

import air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService;
import air.de.mediacologne.geissbock.android.A01.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager> implements Provider<MediaPlaybackManager>, MembersInjector<MediaPlaybackManager> {
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, so the graph hands out one shared instance.
    super("air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager", "members/air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager", true, air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager.class);
  }
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
     _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.ActivityLifecycleService", air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager.class);
     _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.MediaUtils", air.de.mediacologne.geissbock.android.A01.content.MediaPlaybackManager.class);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the member set because neither is a constructor parameter, so getBindings stays
    // empty.
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_mediaUtils);
  }
  @Override
  public MediaPlaybackManager get() {
    // The no-argument constructor runs to completion first, and this adapter sets the two fields
    // only afterwards in injectMembers.
    MediaPlaybackManager result = new MediaPlaybackManager();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(MediaPlaybackManager object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
