/*
 * Finds which supported map apps are installed and launches navigation in one of them through an
 * Intent. getInstalledMapApps builds MapApp entries whose IDs, "BaiDuMap" or "GoogleMap", are the
 * same strings openNavigation switches on, so a caller passes a chosen entry's getAppId() back in.
 * isInChina reads the device's default time zone, and MapViewFactory uses it. One shared instance
 * is exposed, and the class keeps no state.
 */
package app.map.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class MapNavigator {

    public static final MapNavigator instance = new MapNavigator();

    public final List<MapApp> getInstalledMapApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<MapApp> mapApps = new ArrayList<>();

        PackageManager packageManager2 = packageManager;
        // Either of two package names counts as the Baidu app, and the second check prefers
        // com.baidu.apollon when both are present.
        if (this.isPackageInstalled(packageManager2, "com.baidu.apollon") || this.isPackageInstalled(packageManager2, "com.baidu.BaiduMap")) {
            String packageName = !this.isPackageInstalled(packageManager2, "com.baidu.apollon") ? "com.baidu.BaiduMap" : "com.baidu.apollon";
            MapApp baiduApp = new MapApp("BaiDuMap", "baidu", packageName);
            mapApps.add(baiduApp);
        }

        if (this.isPackageInstalled(packageManager2, "com.google.android.apps.maps")) {
            MapApp googleApp = new MapApp("GoogleMap", "Google", "com.google.android.apps.maps");
            mapApps.add(googleApp);
        }

        return mapApps;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package; any exception is
     * swallowed and reported as not installed.
     */
    public final boolean isPackageInstalled(PackageManager packagemanager, String s) {
        boolean isInstalled = false;
        try {
            if (packagemanager.getPackageInfo(s, 0) != null) {
                isInstalled = true;
            }
        } catch (Exception exception) {
        }
        return isInstalled;
    }

    // Time zones of mainland China, Hong Kong, Macau and Taiwan.
    public final boolean isInChina() {
        boolean isInChina = false;
        TimeZone tz = TimeZone.getDefault();

        String id = tz.getID();

        // This is an exact string match, so an offset ID such as "GMT+08:00" returns false even at
        // the same offset.
        switch(id) {
            case "Asia/Shanghai":
            case "Asia/Chongqing":
            case "Asia/Taipei":
            case "Asia/Harbin":
            case "Asia/Macau":
            case "Asia/Hong_Kong":
                isInChina = true;
        }
        return isInChina;
    }

    public final void openNavigation(Context context, String mapTypeId, double latitude, double longitude, String address) {
        Intent intent = new Intent();
        switch(mapTypeId) {
            case "BaiDuMap":
                intent.setData(Uri.parse("baidumap://map/navi?location=" + latitude + "," + longitude + "&address=" + address + "&src=andr.tmmmtmm.dorvolor"));
                break;
            case "GoogleMap":
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("google.navigation:q=" + latitude + "," + longitude + "," + address + "&mode=w"));
                intent.setPackage("com.google.android.apps.maps");
                break;
        }
        // startActivity throws ActivityNotFoundException when nothing handles the intent, and this
        // method does not catch it.
        context.startActivity(intent);
    }
}
