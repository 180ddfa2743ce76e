/* Stand-in for the Gprinter SDK (com.gprinter.command.EscCommand), not served by any registry (vendor jar):
   builds real ESC/POS bytes into a Vector<Byte>. A new command starts with ESC @ (initialize). ESC R n
   (international character set), ESC t n (code page), FS & (Chinese/kanji mode), ESC a n (justification),
   ESC ! n (print modes: bit0 font B, bit3 emphasized, bit4 double height, bit5 double width, bit7 underline),
   text in the given charset, LF, ESC d n (print and feed n lines), GS v 0 m (raster bit image: the bitmap
   scaled to the given width in dots, rounded up to a multiple of 8, thresholded to black/white). */
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class EscCommand {
    public enum ENABLE {
        OFF(0), ON(1);
        private final int value;

        ENABLE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FONT {
        FONTA(0), FONTB(1);
        private final int value;

        FONT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);
        private final int value;

        JUSTIFICATION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** ESC R n international character sets. */
    public enum CHARACTER_SET {
        USA(0), CHINA(15);
        private final int value;

        CHARACTER_SET(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** ESC t n code pages (the printer's code table number). */
    public enum CODEPAGE {
        PC437(0), UYGUR(41);
        private final int value;

        CODEPAGE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Vector<Byte> command = new Vector<>();

    public EscCommand() {
        add(0x1B, 0x40); // ESC @
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    public void addSelectInternationalCharacterSet(CHARACTER_SET set) {
        add(0x1B, 0x52, set.getValue());
    }

    public void addSelectCodePage(CODEPAGE page) {
        add(0x1B, 0x74, page.getValue());
    }

    public void addSelectKanjiMode() {
        add(0x1C, 0x26);
    }

    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.getValue());
    }

    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth,
                                    ENABLE underline) {
        int n = 0;
        if (font == FONT.FONTB) {
            n |= 0x01;
        }
        if (emphasized == ENABLE.ON) {
            n |= 0x08;
        }
        if (doubleHeight == ENABLE.ON) {
            n |= 0x10;
        }
        if (doubleWidth == ENABLE.ON) {
            n |= 0x20;
        }
        if (underline == ENABLE.ON) {
            n |= 0x80;
        }
        add(0x1B, 0x21, n);
    }

    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 0x64, n & 0xFF);
    }

    public void addText(String text, String charsetName) {
        if (text == null) {
            return;
        }
        byte[] bytes;
        try {
            bytes = text.getBytes(charsetName != null ? charsetName : "GB2312");
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /**
     * GS v 0 m xL xH yL yH d1...dk. nWidth is the printed width in dots; mode is m (0 normal, 1 double width,
     * 2 double height, 3 quadruple).
     */
    public void addRastBitImage(Bitmap bitmap, int nWidth, int mode) {
        if (bitmap == null || nWidth <= 0) {
            return;
        }
        int width = (nWidth + 7) / 8 * 8;
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        Bitmap scaled = (width == bitmap.getWidth() && height == bitmap.getHeight())
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int bytesPerRow = width / 8;
        add(0x1D, 0x76, 0x30, mode & 0xFF,
                bytesPerRow & 0xFF, (bytesPerRow >> 8) & 0xFF, height & 0xFF, (height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            scaled.getPixels(row, 0, width, 0, y, width, 1);
            for (int xb = 0; xb < bytesPerRow; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if (isBlack(row[xb * 8 + bit])) {
                        b |= 0x80 >> bit;
                    }
                }
                command.add((byte) b);
            }
        }
    }

    private static boolean isBlack(int argb) {
        int alpha = Color.alpha(argb);
        if (alpha < 128) {
            return false;
        }
        int lum = (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000;
        return lum < 128;
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }
}
