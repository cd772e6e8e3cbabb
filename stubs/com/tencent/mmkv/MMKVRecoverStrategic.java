// Stand-in for com.tencent.mmkv.MMKVRecoverStrategic (MMKV key-value store).
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard,
    OnErrorRecover
}
