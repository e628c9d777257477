package app.kvstore;

import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

/**
 * Callbacks for MMKV logging and for the recovery choice when a file check fails.
 */
public interface MmkvHandler {

    // 日志记录
    void onLog(MMKVLogLevel level, String file, int line, String function, String message);

    // mmk 文件的 crc 校验失败处理
    MMKVRecoverStrategic onCrcCheckFail(String mmapID);

    // mmk 文件的 length 校验失败处理
    MMKVRecoverStrategic onLengthCheckFail(String mmapID);
}
