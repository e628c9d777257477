// Stand-in for MMKV's log level type (see MMKV.java); app.kvstore.MmkvHandler names it, nothing calls it.
package com.tencent.mmkv;

public enum MMKVLogLevel {
}
