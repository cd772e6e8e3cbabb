// Stand-in for com.tencent.mmkv.MMKVLogLevel (MMKV key-value store).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
