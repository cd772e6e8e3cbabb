/*
 * Value object pairing an app ID string, which MapNavigator.openNavigation switches on, with a
 * display name.
 */
package app.map.core;

public final class MapApp {

    public final String appId;
    public final String appName;

    public MapApp(String id, String name, String packageName) {
        this.appId = id;
        this.appName = name;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getAppName() {
        return this.appName;
    }
}
