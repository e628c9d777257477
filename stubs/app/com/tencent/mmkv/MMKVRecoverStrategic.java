// Stand-in for MMKV's recovery choice type (see MMKV.java); app.kvstore.MmkvHandler names it, nothing calls it.
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
}
