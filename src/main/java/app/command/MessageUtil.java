/*
 * Builds and checks the JSON frames exchanged with the instrument. buildRequest and buildResponse
 * set from, to and cmd, add a payload for certain commands, then add a check byte that checksum
 * computes over the JSON text as it stands. buildRequest records the command in lastCmd, which
 * verifyResponse later compares with the reply's cmd. verifyResponse also stores the reply's ret
 * in lastRet. Both verify methods strip a trailing check field from the reply text and recompute
 * the XOR to compare.
 */
package app.command;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {
    public static String lastCmd = "";
    public static String lastRet = "";

    /**
     * XOR of every byte, starting from buffer[0], so the buffer must hold at least one byte. Bytes
     * are signed and sign-extend when widened; example: {0x41, 0x42} gives 0x03.
     */
    public static int checksum(byte[] buffer) {
        int check = buffer[0];

        for (int i = 1; i < buffer.length; ++i) {
            check ^= buffer[i];
        }

        return check;
    }

    public static JSONObject buildResponse(String cmd, String ret) {
        JSONObject message = new JSONObject();
        byte check = 0;

        try {
            message.put("from", "Application");
            message.put("to", "Instrument");
            message.put("cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Only up_el and register carry ret; other commands get none.
            switch (cmd) {
                case "up_el":
                case "register":
                    message.put("ret", ret);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Computed before check is added, so it covers the text without it; the byte cast
            // keeps it in -128 to 127.
            check = (byte) checksum(message.toString().getBytes(StandardCharsets.UTF_8));
            message.put("check", check);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;

    }

    public static JSONObject buildRequest(String cmd, JSONObject data) {
        JSONObject message = new JSONObject();
        byte check = 0;

        try {
            message.put("from", "Application");
            message.put("to", "Instrument");
            message.put("cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Commands not listed here get nothing beyond from, to and cmd, as the get_ ones do.
            switch (cmd) {
                case "register":
                case "up_el":
                    message.put("ret", data);
                    break;
                case "heartbeat":
                case "get_wd":
                case "get_el":
                case "get_ms":
                case "get_mf":
                case "get_arplus":
                case "get_wdmv":
                case "get_info":
                    break;
                case "start_measure":
                    message.put("param", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            check = (byte) checksum(message.toString().getBytes(StandardCharsets.UTF_8));
            message.put("check", check);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Saved so verifyResponse can match the reply against the last request built.
        lastCmd = cmd;
        return message;
    }

    public static boolean isUpload(JSONObject jsonObject) {
        try {
            String cmd = jsonObject.getString("cmd");
            // Example: up_el gives true and get_el false. A missing cmd, or one shorter than two
            // chars, throws.
            return cmd.substring(0, 2).equals("up");
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    public static int verifyResponse(JSONObject jsonObject) {
        int result = 0;
        int check = 0;
        String cmd = null;
        String ret = null;

        try {
            cmd = jsonObject.getString("cmd");
            ret = jsonObject.getString("ret");
            check = jsonObject.getInt("check");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonString = jsonObject.toString();
        // Removes the check field at the end to rebuild the text the sender checksummed.
        jsonString = jsonString.replaceAll(",\"check\":[0-9]+\\}$", "}");
        lastRet = ret;
        // The order sets priority: 1 for a different command, then 3 for a checksum mismatch, then
        // 2 for a ret other than ok or error:6. 0 means all passed, and a missing cmd reads null
        // and gives 1.
        if (!lastCmd.equals(cmd)) {
            result = 1;
        } else if (check != checksum(jsonString.getBytes(StandardCharsets.UTF_8))) {
            result = 3;
        } else if (!"ok".equals(ret) && !"error:6".equals(ret)) {
            result = 2;
        }

        return result;
    }

    public static int verifyChecksum(JSONObject jsonObject) {
        int result = 0;
        int check = 0;

        try {
            check = jsonObject.getInt("check");
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns bit flags: 16 for a missing or non-integer check, 32 for a mismatch, 0 when
            // it matches.
            return 16;
        }

        String jsonString = jsonObject.toString();
        jsonString = jsonString.replaceAll(",\"check\":[0-9]+\\}$", "}");
        if (check != checksum(jsonString.getBytes(StandardCharsets.UTF_8)))
            result |= 32;

        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The return type lets callers write throw rethrow(e), so the compiler treats that branch
        // as ended.
        throw (T) thrown;
    }
}
