/*
 * Dagger binding that creates DirectEntitlementParser instances and fills their inherited members.
 * attach looks up the members-only binding of BaseXmlParser. get builds the parser with its
 * no-argument constructor and then passes it to that binding. attach must therefore run before get
 * or injectMembers.
 */
package air.de.mediacologne.geissbock.android.A01.entitlement;

import air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link DirectEntitlementParser}.
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {
  private Binding<BaseXmlParser> supertype;

  /**
   * Creates a new {@code DirectEntitlementParser$$InjectAdapter} instance.
   */
  public DirectEntitlementParser$$InjectAdapter() {
    super("air.de.mediacologne.geissbock.android.A01.entitlement.DirectEntitlementParser", "members/air.de.mediacologne.geissbock.android.A01.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  @Override
  public void attach(Linker linker) {
    // The "members/" key asks only for BaseXmlParser's field injection, not for a new
    // BaseXmlParser instance.
    this.supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // It is listed under members-injection dependencies rather than get dependencies because the
    // constructor takes no arguments.
    injectMembersBindings.add(supertype);
  }

  @Override
  public DirectEntitlementParser get() {
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DirectEntitlementParser object) {
    // Injects only what BaseXmlParser declares, since the subclass has no injected fields of its
    // own.
    supertype.injectMembers(object);
  }

}
