/*
 * Supplies ConfigXmlParser to the Dagger object graph. The class itself declares no injected
 * fields, but its BaseXmlParser superclass may. attach requests the superclass's members-only
 * binding, and getDependencies records it for member injection. get builds the parser with its
 * empty constructor and then hands field injection to that superclass binding.
 */
package air.de.mediacologne.geissbock.android.A01.configuration;

import air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection adapter for {@link air.de.mediacologne.geissbock.android.A01.configuration.ConfigXmlParser}.
 */
public final class ConfigXmlParser$$InjectAdapter extends Binding<ConfigXmlParser> implements MembersInjector<ConfigXmlParser>, Provider<ConfigXmlParser> {
    private Binding<BaseXmlParser> supertype;

    public ConfigXmlParser$$InjectAdapter() {
        super("air.de.mediacologne.geissbock.android.A01.configuration.ConfigXmlParser", "members/air.de.mediacologne.geissbock.android.A01.configuration.ConfigXmlParser", true, ConfigXmlParser.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // The members/ key requests a binding that only fills BaseXmlParser's fields rather than
        // constructing a BaseXmlParser.
        supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/air.de.mediacologne.geissbock.android.A01.utils.BaseXmlParser", ConfigXmlParser.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(supertype);
    }

    @Override
    public ConfigXmlParser get() {
        ConfigXmlParser result = new ConfigXmlParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ConfigXmlParser object) {
        // Inherited fields are set on this same ConfigXmlParser instance, not on a separate
        // object.
        supertype.injectMembers(object);
    }

}
