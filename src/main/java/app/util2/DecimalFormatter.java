package app.util2;

import java.text.DecimalFormat;

public class DecimalFormatter {
    /**
     * Example: "abc" becomes "0abc" and gives bytes from "0a" and "bc"; an empty string gives an
     * empty array.
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] bytes;
        if (length % 2 == 1) {
            // pad odd-length input with a leading zero
            bytes = new byte[(length + 1) / 2];
            hex = "0" + hex;
            length = hex.length();
        } else {
            bytes = new byte[length / 2];
        }

        for (int pos = 0; pos < length; pos += 2) {
            bytes[pos / 2] = hexToByte(hex.substring(pos, pos + 2));
        }

        return bytes;
    }

    public static byte hexToByte(String hex) {
        // The cast wraps values above 127, so "ff" becomes -1; non-hex input throws
        // NumberFormatException.
        return (byte)Integer.parseInt(hex, 16);
    }

    public static String formatDecimal(double value, int decimals) {
        StringBuilder pattern = new StringBuilder();
        pattern.append("0.");
        // Zero or negative decimals still print one place, so 2.5 stays "2.5".
        if (decimals < 1) {
            decimals = 1;
        }

        for(int i = 0; i < decimals; ++i) {
            pattern.append("0");
        }

        return new DecimalFormat(pattern.toString()).format(value);
    }
}
