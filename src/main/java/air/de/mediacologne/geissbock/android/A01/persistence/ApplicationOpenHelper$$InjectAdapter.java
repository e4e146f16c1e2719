/*
 * Dagger binding that builds the single ApplicationOpenHelper: attach resolves the Context,
 * UpgradeHelper and superclass-member bindings, and get builds the helper from the Context, then
 * fills its fields through injectMembers. Because the upgrade helper is set only after the
 * constructor returns, the constructor itself cannot use it.
 */
package air.de.mediacologne.geissbock.android.A01.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<Context> context;
  private Binding<UpgradeHelper> _upgradeHelper;
  private Binding<OrmLiteSqliteOpenHelper> supertype;

  public ApplicationOpenHelper$$InjectAdapter() {
    // The true flag marks this binding as a singleton, so the graph hands out one helper, which
    // matters because the helper's constructor throws on a second instance.
    super("air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper", "members/air.de.mediacologne.geissbock.android.A01.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class);
    _upgradeHelper = (Binding<UpgradeHelper>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.persistence.UpgradeHelper", ApplicationOpenHelper.class);
    // The trailing false and true request the superclass members binding without requiring it to
    // have injectable members and treat it as a library type.
    supertype = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> parameters, Set<Binding<?>> memberBindings) {
    parameters.add(context);
    memberBindings.add(_upgradeHelper);
    memberBindings.add(supertype);
  }

  @Override
  public ApplicationOpenHelper get() {
    ApplicationOpenHelper result = new ApplicationOpenHelper(context.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = _upgradeHelper.get();
    supertype.injectMembers(object);
  }
}
