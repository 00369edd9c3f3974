package com.fentavel.sdk.util;

/**
 * Conversions between the byte buffers of the natives and strings.
 */
public class StringUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private StringUtils() {
    }

    /**
     * Text of a zero-terminated buffer filled by a native: the bytes before the first 0, in the
     * default charset (the one Sys.setCustomSn encodes with). A buffer without 0 is used whole.
     *
     * @return the text, "" for an empty buffer, null for null
     */
    public static String byteToString(byte[] data) {
        if (data == null) {
            return null;
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len);
    }

    /**
     * Upper-case hex, two digits a byte: {0x01, 0xAB} gives "01AB".
     */
    public static String convertBytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Bytes of a hex string in either case; blanks are skipped, so "01 ab" gives {0x01, 0xAB}.
     *
     * @throws IllegalArgumentException on an odd number of digits or a non-hex character
     */
    public static byte[] convertHexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(digits.charAt(i * 2), 16);
            int low = Character.digit(digits.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * length bytes of data from begin: subByte({1, 2, 3, 4}, 1, 2) gives {2, 3}.
     */
    public static byte[] subByte(byte[] data, int begin, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, begin, out, 0, length);
        return out;
    }

    /**
     * The characters whose codes the hex string holds: "3132" gives "12"; null gives null.
     */
    public static String convertHexToASCII(String hex) {
        if (hex == null) {
            return null;
        }
        return new String(convertHexToBytes(hex), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * The low 16 bits of value as two bytes, high byte first: 300 gives {0x01, 0x2C}.
     */
    public static byte[] intToBytes2Byte(int value) {
        return new byte[]{(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }
}
