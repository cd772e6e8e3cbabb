/*
 * Defines a single-method callback that receives one int result value.
 */
package audioengine.callback;

public interface ResultCallback2 {
   void onResult(int result);
}
