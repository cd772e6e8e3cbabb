/*
 * Supplies MMKV error and recovery strategies for each mmap ID, and receives MMKV log output with
 * its source location.
 */
package storage.mmkv;

import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

public interface MmkvRecoverPolicy {

    MMKVRecoverStrategic getErrorStrategy(String mmapId);

    MMKVRecoverStrategic getRecoverStrategy(String mmapId);

    void log(MMKVLogLevel logLevel, String file, int line, String function, String message);
}
