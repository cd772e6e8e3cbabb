/*
 * Holds one public, mutable global switch that starts out true.
 */
package app.config;

public class FeatureFlags {

    public static boolean enabled=true;
}
