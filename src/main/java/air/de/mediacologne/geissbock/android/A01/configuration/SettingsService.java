/*
 * Holds the app's settings map, loaded once from LocalSettingsReader. When an
 * Endpoints/ConfigurationServiceOrigin value is present, it replaces endpoint URLs with the ones
 * ConfigService returns for the account and integrator. The fetch runs on the background executor
 * at construction if the device is online. Otherwise a network-change handler starts it once
 * connectivity returns, and the handler removes itself after endpoints are retrieved. getString
 * can also run the fetch synchronously when an endpoint key is read before that has happened. The
 * typed getters all parse the result of getString.
 */
package air.de.mediacologne.geissbock.android.A01.configuration;

import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.foliomodel.TargetDimension;
import air.de.mediacologne.geissbock.android.A01.library.model.Marketplace;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;
import air.de.mediacologne.geissbock.android.A01.utils.concurrent.BackgroundExecutor;

import android.net.NetworkInfo;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService {
    /**
     * Shared between the reading threads and the background refresher, which overwrites endpoint
     * entries in place. Values are mostly strings, but SupportedRenditions holds a collection.
     */
    private Map<String, Object> _settings;
    private LocalSettingsReader _localSettingsReader;
    private ConfigService _configService;
    private BackgroundExecutor _backgroundExecutor;
    private NetworkUtils _networkUtils;

    /**
     * Maps each local setting key to the key used in the config service's endpoints response.
     */
    static Map<String, String> _endpointMap = new HashMap<String, String>();

    static {
        _endpointMap.put("Endpoints/DirectEntitlement",
                "external_signin");
        _endpointMap.put("Endpoints/DirectEntitlementVersion",
                "external_signin_version");
        _endpointMap.put("Endpoints/ExplodedContentService",
                "exploded_content");
        _endpointMap.put("Endpoints/FulfillmentEdge", "edge");
        _endpointMap.put("Endpoints/FulfillmentOrigin", "origin");
        _endpointMap.put("Endpoints/EntitlementOrigin", "entitlement");
        _endpointMap.put("Endpoints/LoggingService", "logging");
    }

    @Inject
    public SettingsService(ConfigService configService,
                           LocalSettingsReader localSettingsReader,
                           BackgroundExecutor backgroundExecutor,
                           NetworkUtils networkUtils) {
        _configService = configService;
        _localSettingsReader = localSettingsReader;
        _backgroundExecutor = backgroundExecutor;
        _networkUtils = networkUtils;

        // Must be loaded before the getString call below, which reads _settings. The origin key is
        // not in _endpointMap, so that call never triggers the refresher.
        _settings = _localSettingsReader.getSettings();
        if (!Strings.isNullOrEmpty(getString("Endpoints/ConfigurationServiceOrigin"))) {
            if (_networkUtils.isOnline()) {
                _backgroundExecutor.execute(_endpointSettingsRefresher);

            } else {
                // Offline: defer the fetch until a network change reports the device online.
                _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
            }
        } else {
            DpsLog.w(DpsLogCategory.CONFIG, "No config service endpoint found");
        }
    }

    private String replaceRootPath(String serviceUrl, String settingUrl) {
        URL configServiceUrl;
        URL computeUrl;
        try {
            configServiceUrl = new URL(serviceUrl);
        } catch (MalformedURLException exception) {
            DpsLog.e(DpsLogCategory.CONFIG,
                    "Error when parse Url from configuration service." + serviceUrl);
            return settingUrl;
        }
        try {
            computeUrl = new URL(settingUrl);
        } catch (MalformedURLException exception) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from setting." + settingUrl);
            return settingUrl;
        }

        try {

            configServiceUrl = new URL(configServiceUrl.getProtocol(), configServiceUrl.getHost(),
                    configServiceUrl.getPort(), configServiceUrl.getPath() + computeUrl.getPath());
        } catch (MalformedURLException exception) {
            // On this failure the parsed service URL is returned as it was, without the appended
            // path.
            DpsLog.e(DpsLogCategory.CONFIG, "Error when composing Url from setting.");
        }

        return configServiceUrl.toString();
    }

    /**
     * Synchronized on this Runnable, so a background run and a direct run from getString cannot
     * fetch at the same time. The first check makes the waiting caller skip the fetch if the other
     * run already succeeded.
     */
    private Runnable _endpointSettingsRefresher = new Runnable() {
        @Override
        public synchronized void run() {
            if (!_configService.hasRetrievedEndpoints()) {
                ConfigService.ViewerRoleResponse viewer = _configService.getViewerRoleEndpoints(
                        getString("Endpoints/ConfigurationServiceOrigin"),
                        getString("AccountId"), getString("IntegratorId"), null);

                // Checked again because the fetch may fail. In that case settings stay local and
                // the network handler stays registered for another try.
                if (_configService.hasRetrievedEndpoints()) {
                    DpsLog.d(DpsLogCategory.CONFIG,
                            "[Configuration Service] : Apply configuration from service: ");
                    for (Map.Entry<String, String> entry : _endpointMap.entrySet()) {
                        DpsLog.d(DpsLogCategory.CONFIG,
                                "[Configuration Service] : " + entry.getKey() + " : "
                                        + viewer.endpoints.get(entry.getValue()));
                        String url = viewer.endpoints.get(entry.getValue());
                        // When a local value exists, its path is kept under the service's root.
                        // Otherwise the service URL is used as given, which is null if the
                        // response lacks that entry.
                        if (_settings.containsKey(entry.getKey())) {
                            url = replaceRootPath(url, _settings.get(entry.getKey()).toString());
                        }
                        _settings.put(entry.getKey(), url);
                    }
                    // Once endpoints are applied, later network changes no longer trigger fetches.
                    _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
                }
            }
        }
    };

    /**
     * Runs on every network change but only queues the refresher when the device is online.
     */
    private Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
        @Override
        public void onDispatch(NetworkInfo capturedValue) {
            if (_networkUtils.isOnline()) {
                _backgroundExecutor.execute(_endpointSettingsRefresher);
            }
        }
    };

    /**
     * For an endpoint key, the refresher runs on the calling thread if an origin is configured,
     * endpoints are not yet retrieved and the device is online, so the caller waits on the
     * network. Returns null for a missing key; a non-string value fails the cast.
     */
    public String getString(final String key) {
        if (_endpointMap.containsKey(key) && !Strings.isNullOrEmpty(
                getString("Endpoints/ConfigurationServiceOrigin")) && !_configService
                .hasRetrievedEndpoints() && _networkUtils.isOnline()) {
            _endpointSettingsRefresher.run();
        }
        return (String) _settings.get(key);
    }

    public Integer getInteger(final String key) {
        String value = getString(key);
        // tryParse gives null for non-numeric text, e.g. "12a" returns null rather than throwing.
        return (value == null ? null : Ints.tryParse(value));
    }

    public Float getFloat(final String key) {
        String value = getString(key);
        return (value == null ? null : Floats.tryParse(value));
    }

    /**
     * Only "true" or "false", in any letter case, map to a value; "yes" or "1" return null.
     */
    public Boolean getBoolean(final String key) {
        String value = getString(key);
        Boolean ret = null;

        if (value != null) {
            if (value.equalsIgnoreCase("true")) {
                ret = true;
            } else if (value.equalsIgnoreCase("false")) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * A missing Marketplace setting makes getString return null, and the resulting exception is
     * caught, so unknown or absent values both give NONE.
     */
    public Marketplace getMarketplace() {
        Marketplace marketplace;
        try {
            if (getString("Marketplace").equals("GooglePlay")) {
                marketplace = Marketplace.GOOGLE;
            } else if (getString("Marketplace").equals("Samsung")) {
                marketplace = Marketplace.SAMSUNG;
            } else if (getString("Marketplace").equals("Amazon")) {
                marketplace = Marketplace.AMAZON;
            } else {
                marketplace = Marketplace.NONE;
            }
        } catch (Throwable ex) {
            marketplace = Marketplace.NONE;
        }

        return marketplace;
    }

    public Collection<TargetDimension> getSupportedRenditions() {
        // Unchecked cast of the raw map value; null when the key is absent.
        return (Collection<TargetDimension>) _settings.get("SupportedRenditions");
    }

    /**
     * Joins the renditions with commas using each element's toString; a missing or empty
     * collection gives null instead of an empty string.
     */
    public String getSupportedRenditionsAsServerString() {
        String ret;
        Collection<TargetDimension> allRenditions = getSupportedRenditions();

        if ((allRenditions != null) && (allRenditions.size() > 0)) {
            ret = Joiner.on(",").join(allRenditions);
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * True when no AccountId is configured, i.e. not an integrator-specific Content Viewer.
     */
    public boolean isAdobeContentViewer() {
        String accountId = getString("AccountId");
        return Strings.isNullOrEmpty(accountId);
    }
}
