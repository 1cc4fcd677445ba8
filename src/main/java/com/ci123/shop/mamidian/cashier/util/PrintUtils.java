/*
 * Turns ticket lines that carry inline # marks into ESC/POS byte arrays, one per line, and reads
 * the saved default printer as a JSON map. getTicket strips each mark and emits the matching
 * printerCmdUtils command, pads table rows through columns, encodes the text in GBK, and join
 * packs each line into one array. Column widths and alignments carry over from line to line within
 * one ticket.
 */
package com.ci123.shop.mamidian.cashier.util;

import android.text.TextUtils;

import com.ci123.shop.mamidian.cashier.base.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The default printer, and ESC/POS bytes of a ticket for the USB and bluetooth printers.
 */
public class PrintUtils {
    public static final String SHARED_PREFERENCE_PRINTER_INFO = "mamidian.cashier.printer.info";
    public static final String SHARED_PREFERENCE_DEFAULT_PRINTER = "default.printer";
    private static final Charset GBK = Charset.forName("GBK");
    private static final int ALIGN_LEFT = 0;
    private static PrintUtils mInstance;

    /**
     * Creates the one instance lazily; the second null check inside the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static PrintUtils getInstance() {
        if (mInstance == null) {
            synchronized (PrintUtils.class) {
                if (mInstance == null) {
                    mInstance = new PrintUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * The default printer (type, name, uuid, address), or null when none is set.
     */
    public static Map<String, String> getDefaultPrinter() {
        String json = Common.readSharedPreference(BaseApplication.getInstance(), SHARED_PREFERENCE_PRINTER_INFO, SHARED_PREFERENCE_DEFAULT_PRINTER);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A stored value that is not valid JSON makes Gson throw instead of returning null.
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * One byte array per ticket line, in GBK, with the same marks PrinterSunMi reads: sizes
     * (defaultSize#, small#, large#), alignment (left#, center#, right#), stronger#/normal#,
     * space# and tableColumn# with colWidth:..# and colAlign:..#.
     */
    public ArrayList<byte[]> getTicket(List<Map.Entry<String, String>> lines) {
        ArrayList<byte[]> ticket = new ArrayList<>();
        // ESC @ goes first, so modes left over from an earlier job do not leak into this ticket.
        ticket.add(printerCmdUtils.init_printer());
        // These are declared outside the loop, so a tableColumn# line without colWidth or colAlign
        // reuses the last ones given. Before any are given, cells get no padding.
        int[] colWidth = new int[0];
        int[] colAlign = new int[0];
        for (Map.Entry<String, String> line : lines) {
            String content = line.getValue();
            ArrayList<byte[]> parts = new ArrayList<>();
            // Every line starts from font A, normal size, left alignment and no bold, because the
            // printer keeps modes across lines; the marks below then override these.
            parts.add(printerCmdUtils.font(0));
            parts.add(printerCmdUtils.fontSize(0x00));
            parts.add(printerCmdUtils.alignment(ALIGN_LEFT));
            parts.add(printerCmdUtils.bold(false));
            if (content.contains("defaultSize#")) {
                content = content.replace("defaultSize#", "");
                parts.add(printerCmdUtils.font(0));
                parts.add(printerCmdUtils.fontSize(0x00));
            }
            if (content.contains("small#")) {
                content = content.replace("small#", "");
                parts.add(printerCmdUtils.font(1));
            }
            if (content.contains("large#")) {
                content = content.replace("large#", "");
                parts.add(printerCmdUtils.fontSize(0x11));
            }
            // A line with several alignment marks sends all of them and the printer keeps the last
            // one sent, so "right#left#" ends right aligned because right is checked last.
            String[] aligns = {"left#", "center#", "right#"};
            for (int i = 0; i < aligns.length; i++) {
                if (content.contains(aligns[i])) {
                    content = content.replace(aligns[i], "");
                    parts.add(printerCmdUtils.alignment(i));
                }
            }
            if (content.contains("stronger#")) {
                content = content.replace("stronger#", "");
                parts.add(printerCmdUtils.bold(true));
            }
            if (content.contains("normal#")) {
                content = content.replace("normal#", "");
                parts.add(printerCmdUtils.bold(false));
            }
            if (content.contains("space#")) {
                content = content.replace("space#", "");
                // The LF is queued before the text, so space# puts a blank line above this line's
                // text.
                parts.add(printerCmdUtils.nextLine(1));
            }
            if (content.contains("tableColumn#")) {
                content = content.replace("tableColumn#", "");
                // Marks are removed before the split, so only cell text remains. The widths come
                // from the last colWidth mark, as comma-separated numbers like "8,4,6".
                String widths = lastGroup("colWidth:([\\d,]*)#", content);
                if (!TextUtils.isEmpty(widths)) {
                    content = content.replace("colWidth:" + widths + "#", "");
                    colWidth = toInts(widths);
                }
                String alignsText = lastGroup("colAlign:([\\d,]*)#", content);
                if (!TextUtils.isEmpty(alignsText)) {
                    content = content.replace("colAlign:" + alignsText + "#", "");
                    colAlign = toInts(alignsText);
                }
                // Cells are split as PrinterSunMi splits them.
                if (!TextUtils.isEmpty(content)) {
                    // Each element of content.split("") is one cell, matched by its position to
                    // colWidth[i] and colAlign[i].
                    content = columns(content.split(""), colWidth, colAlign);
                }
            }
            // A line holding only marks sends its mode bytes but no text and no line feed.
            if (!TextUtils.isEmpty(content)) {
                parts.add(content.getBytes(GBK));
                parts.add(printerCmdUtils.nextLine(1));
            }
            ticket.add(join(parts));
        }
        // Three feeds follow the last line, then a reset so the next job starts from default
        // modes.
        ticket.add(printerCmdUtils.nextLine(3));
        ticket.add(printerCmdUtils.init_printer());
        return ticket;
    }

    /**
     * Returns group 1 of the last match, or "" when there is none. An empty "colWidth:#" also
     * gives "", so getTicket leaves it in the text.
     */
    private static String lastGroup(String regex, String content) {
        Matcher match = Pattern.compile(regex).matcher(content);
        String group = "";
        while (match.find()) {
            group = match.group(1);
        }
        return group;
    }

    /**
     * Items must be digits: "8,4" gives {8, 4}, but a leading or doubled comma leaves an empty
     * item and parseInt throws NumberFormatException.
     */
    private static int[] toInts(String csv) {
        String[] items = csv.split(",");
        int[] values = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = Integer.parseInt(items[i]);
        }
        return values;
    }

    /**
     * Pads each cell to its column width, counted in GBK bytes (a Chinese character takes two),
     * aligned left (0), center (1) or right (2).
     */
    private static String columns(String[] cells, int[] colWidth, int[] colAlign) {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            // Cells past the end of colWidth get width 0 and so no padding; cells past the end of
            // colAlign are aligned left.
            int width = i < colWidth.length ? colWidth[i] : 0;
            int align = i < colAlign.length ? colAlign[i] : ALIGN_LEFT;
            // A cell longer than its width prints whole. For example, width 8 with the centered
            // cell "12.5" (4 bytes) gives space 4, so 2 spaces before and 2 after; width 7 gives 1
            // before and 2 after.
            int space = Math.max(0, width - cells[i].getBytes(GBK).length);
            int before = align == 2 ? space : align == 1 ? space / 2 : 0;
            row.append(spaces(before)).append(cells[i]).append(spaces(space - before));
        }
        return row.toString();
    }

    private static String spaces(int count) {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < count; i++) {
            spaces.append(' ');
        }
        return spaces.toString();
    }

    private static byte[] join(List<byte[]> parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] bytes = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, bytes, at, part.length);
            at += part.length;
        }
        return bytes;
    }
}
