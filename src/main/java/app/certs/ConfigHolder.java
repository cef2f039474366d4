/*
 * Process-wide holder of the newest ServiceVersion, reached through the lazily created getInstance
 * singleton. Both methods are synchronized.
 */
package app.certs;

public final class ConfigHolder {
    private static ConfigHolder instance = null;
    private final static ServiceVersion defaultVersion = new ServiceVersion(0, false, false, 0, 0);

    private ServiceVersion version = null;

    public final synchronized void setVersion(ServiceVersion version) {
        if (version == null) {
            // Null replaces any stored version, even a newer one, with the all-zero default.
            this.version = defaultVersion;
            return;
        }

        // Example: with id 3 stored, an incoming id 5 replaces it, while 3 or 2 is ignored, so for
        // equal ids the first one stored stays.
        if (this.version == null || this.version.getId() < version.getId()) {
            this.version = version;
        }
    }

    private ConfigHolder() {
    }

    public static synchronized ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }

        return instance;
    }
}
