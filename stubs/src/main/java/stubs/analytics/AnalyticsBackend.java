// Stand-in (stubs/) for the hosted analytics backend: keeps the hits it is given, sends nothing.
package stubs.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * STAND-IN (stubs/) for the hosted analytics backend that the app's TrackerService hands its
 * events to. Nothing is sent anywhere: each hit (the event's variables by name) is kept in memory,
 * in order, so that it can be read back.
 */
@Singleton
public class AnalyticsBackend {

    private final List<Map<String, String>> _hits = new ArrayList<Map<String, String>>();

    @Inject
    public AnalyticsBackend() {
    }

    public synchronized void track(Map<String, String> hit) {
        _hits.add(hit);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(_hits);
    }

    public synchronized void clear() {
        _hits.clear();
    }
}
