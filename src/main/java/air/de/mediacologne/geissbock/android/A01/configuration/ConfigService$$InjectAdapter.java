/*
 * Supplies ConfigService to the Dagger object graph through constructor injection. attach resolves
 * the ConfigXmlParser and HttpUtils bindings by key, and getDependencies reports both as
 * dependencies needed by get. get then passes their current instances to the ConfigService
 * constructor.
 */
package air.de.mediacologne.geissbock.android.A01.configuration;

import air.de.mediacologne.geissbock.android.A01.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection adapter for {@link air.de.mediacologne.geissbock.android.A01.configuration.ConfigService}.
 */
public final class ConfigService$$InjectAdapter extends Binding<ConfigService> implements Provider<ConfigService> {
    private Binding<ConfigXmlParser> configParser;
	private Binding<HttpUtils> httpUtils;

    public ConfigService$$InjectAdapter() {
        // The true flag asks for one shared instance, in line with ConfigService's @Singleton
        // annotation.
        super("air.de.mediacologne.geissbock.android.A01.configuration.ConfigService", "members/air.de.mediacologne.geissbock.android.A01.configuration.ConfigService", true, ConfigService.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        configParser = (Binding<ConfigXmlParser>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.ConfigXmlParser", ConfigService.class);
		httpUtils = (Binding<HttpUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.HttpUtils", ConfigService.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into getBindings rather than injectMembersBindings because ConfigService
        // receives them as constructor arguments, not as fields.
        getBindings.add(configParser);
		getBindings.add(httpUtils);
    }

    @Override
    public ConfigService get() {
        // The arguments follow the constructor's parameter order: the parser first, then the HTTP
        // helper.
        return new ConfigService(configParser.get(), httpUtils.get());
    }
}
