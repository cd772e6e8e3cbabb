/*
 * Declares an empty public class with no fields or methods.
 */
package audioengine.callback;

public class Marker {
}
