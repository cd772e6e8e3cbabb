/*
 * Callback that receives an MMKV error as a single message string.
 */
package storage.mmkv;

public interface MmkvErrorListener {
    void onError(String msg);
}
