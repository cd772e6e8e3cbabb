/*
 * Gives Java code one static call for creating API services from the current HttpClient setup; it
 * throws as HttpClient.create does while that setup is not built.
 */
package net.jalvovia;

/**
 * Makes Retrofit services from the app's current HttpClient setup.
 */
public final class ServiceFactory {

    public static <T> T create(Class<T> clazz) {
        return HttpClient.instance.create(clazz);
    }
}
