package com.ci123.shop.mamidian.cashier.util;

/**
 * ESC/POS command bytes.
 */
public class printerCmdUtils {
    public static final byte ESC = 0x1B;
    public static final byte GS = 0x1D;
    public static final byte LF = 0x0A;

    /** ESC @: clears the buffer and resets the modes. */
    public static byte[] init_printer() {
        return new byte[]{ESC, 0x40};
    }

    /** ESC a n: 0 left, 1 center, 2 right. */
    public static byte[] alignment(int align) {
        return new byte[]{ESC, 0x61, (byte) align};
    }

    /** GS ! n: 0x00 normal, 0x11 double width and height. */
    public static byte[] fontSize(int size) {
        // High nibble is the width multiplier minus one, low nibble the height: 0x11 is 2x2, 0x10
        // would be double width only.
        return new byte[]{GS, 0x21, (byte) size};
    }

    /** ESC M n: 0 font A, 1 the smaller font B. */
    public static byte[] font(int font) {
        return new byte[]{ESC, 0x4D, (byte) font};
    }

    /** ESC E n: bold on (1) or off (0). */
    public static byte[] bold(boolean on) {
        return new byte[]{ESC, 0x45, (byte) (on ? 1 : 0)};
    }

    public static byte[] nextLine(int lineNum) {
        // A count of 0 gives an empty array; a negative count throws NegativeArraySizeException.
        byte[] result = new byte[lineNum];
        for (int i = 0; i < lineNum; i++) {
            result[i] = LF;
        }
        return result;
    }

    /** ESC p 0 t1 t2: a pulse on drawer pin 2 that opens the cash drawer. */
    public static byte[] openCashBox() {
        // t1 and t2 count 2 ms units: 0x19 = 25 gives a 50 ms pulse, 0xFA = 250 a 500 ms off time.
        return new byte[]{ESC, 0x70, 0x00, 0x19, (byte) 0xFA};
    }
}
