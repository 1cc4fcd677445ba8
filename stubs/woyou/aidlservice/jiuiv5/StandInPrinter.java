package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a Sunmi built-in printer: bind it for the service's intent and it keeps what it
 * was told to print as text lines. Each printed line starts with the alignment (L, C, R) and font
 * size in force, e.g. "C30 合计"; table rows join their cells with "|", raw ESC/POS data is kept as
 * "raw:" and its hex bytes, and an image as "image:" and its size.
 */
public class StandInPrinter extends IWoyouService.Stub {
    public final List<String> lines = new ArrayList<>();
    private final StringBuilder mPending = new StringBuilder();
    private int mAlignment = 0;
    private float mFontSize = 24;

    @Override
    public void printerInit(ICallback callback) {
        mAlignment = 0;
        mFontSize = 24;
    }

    @Override
    public void lineWrap(int n, ICallback callback) {
        for (int i = 0; i < n; i++) {
            lines.add(mPending.length() == 0 ? "" : prefix() + mPending);
            mPending.setLength(0);
        }
    }

    @Override
    public void sendRAWData(byte[] data, ICallback callback) {
        if (data.length > 0) {
            StringBuilder hex = new StringBuilder("raw:");
            for (byte b : data) {
                hex.append(String.format("%02X", b));
            }
            lines.add(hex.toString());
        }
    }

    @Override
    public void setAlignment(int alignment, ICallback callback) {
        mAlignment = alignment;
    }

    @Override
    public void setFontSize(float fontsize, ICallback callback) {
        mFontSize = fontsize;
    }

    @Override
    public void printText(String text, ICallback callback) {
        mPending.append(text);
    }

    @Override
    public void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) {
        lines.add(prefix() + String.join("|", colsTextArr) + " widths" + Arrays.toString(colsWidthArr)
                + " aligns" + Arrays.toString(colsAlign));
    }

    @Override
    public void printBitmap(Bitmap bitmap, ICallback callback) {
        lines.add("image:" + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private String prefix() {
        return "LCR".charAt(mAlignment) + String.valueOf((int) mFontSize) + " ";
    }
}
