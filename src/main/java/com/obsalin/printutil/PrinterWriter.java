package com.obsalin.printutil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * ESC/POS receipt writer. Commands are collected in a buffer; text is GBK, as Chinese printers
 * expect. The subclasses fix the paper: characters per line (font A, 12 dots) and dots per line.
 */
public abstract class PrinterWriter {

    /**
     * Rows per raster band; the height field of a band is kept below 256.
     */
    public static final int HEIGHT_PARTING_DEFAULT = 255;
    private static final Charset GBK = Charset.forName("GBK");

    private ByteArrayOutputStream bos;
    /** rows of an image sent in one raster command (one byte[] of getImageByte) */
    private int parting;
    /** widest image in dots; 0 or more than the paper gives the paper's dot width */
    private int width;

    public PrinterWriter(int parting, int width) {
        // A parting of zero or less falls back to 255.
        this.parting = parting > 0 ? parting : HEIGHT_PARTING_DEFAULT;
        // getDotWidth is called from this constructor before the subclass's fields are set, so it
        // must return a constant.
        this.width = width > 0 && width <= getDotWidth() ? width : getDotWidth();
        bos = new ByteArrayOutputStream();
        // ESC @ resets the printer, so no setting from an earlier job carries over.
        write(0x1B, 0x40);
    }

    /** characters of normal size in one line */
    protected abstract int getLineWidth();

    /** printable dots in one line */
    protected abstract int getDotWidth();

    private void write(int... codes) {
        for (int c : codes)
            bos.write(c);
    }

    private void write(byte[] data) {
        bos.write(data, 0, data.length);
    }

    /** Bytes written since the start or the last reset; the next ones go to a new buffer. */
    public byte[] getDataAndReset() {
        byte[] data = bos.toByteArray();
        bos = new ByteArrayOutputStream();
        return data;
    }

    public byte[] getDataAndClose() throws IOException {
        byte[] data = bos.toByteArray();
        bos.close();
        // After this the writer cannot be written to again.
        bos = null;
        return data;
    }

    public void setAlignLeft() {
        write(0x1B, 0x61, 0);
    }

    public void setAlignCenter() {
        write(0x1B, 0x61, 1);
    }

    public void setEmphasizedOn() {
        write(0x1B, 0x45, 1);
    }

    public void setEmphasizedOff() {
        write(0x1B, 0x45, 0);
    }

    /** 0 normal, 1 double width and height, up to 7 (eight times). */
    public void setFontSize(int size) {
        // The high nibble is the width factor and the low nibble the height factor; 1 gives 0x11,
        // and values above 7 spill into the other nibble.
        write(0x1D, 0x21, (size << 4) | size);
    }

    public void printLineFeed() {
        write(0x0A);
    }

    /** A row of '-' as wide as the paper, with no line feed. */
    public void printLine() {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < getLineWidth(); i++)
            line.append('-');
        print(line.toString());
    }

    public void print(String text) {
        write(text.getBytes(GBK));
    }

    /** Columns a text takes: one for each GBK byte, so a Chinese character takes two. */
    private int columns(String text) {
        return text.getBytes(GBK).length;
    }

    private String spaces(int n) {
        StringBuilder s = new StringBuilder();
        // At least one space, so the texts never run together; text that is too long then runs
        // past the line and wraps.
        for (int i = 0; i < Math.max(n, 1); i++)
            s.append(' ');
        return s.toString();
    }

    /** Left text at the start and right text at the end of one full line, with no line feed. */
    public void printInOneLine(String str1, String str2, int textSize) {
        setFontSize(textSize);
        // Wider fonts fit fewer columns; for example, a line width of 32 at size 1 gives 16.
        int line = getLineWidth() / (textSize + 1);
        print(str1 + spaces(line - columns(str1) - columns(str2)) + str2);
    }

    /** Three columns: the second one centred, the third at the end of the line, no line feed. */
    public void printInOneLine(String str1, String str2, String str3, int textSize) {
        setFontSize(textSize);
        int line = getLineWidth() / (textSize + 1);
        int gap1 = line / 2 - columns(str1) - columns(str2) / 2;
        String left = str1 + spaces(gap1) + str2;
        print(left + spaces(line - columns(left) - columns(str3)) + str3);
    }

    /** Feeds the paper to the cutter and cuts it partially (GS V 66 0). */
    public void feedPaperCutPartial() {
        write(0x1D, 0x56, 66, 0);
    }

    public List<byte[]> getImageByte(Resources res, int id) {
        return getImageByte(BitmapFactory.decodeResource(res, id));
    }

    public List<byte[]> getImageByte(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return getImageByte(bitmap);
    }

    /**
     * Raster bit images (GS v 0), one byte[] for each band of parting rows. A picture wider than
     * width is scaled down to it; opaque pixels darker than mid-grey print black.
     */
    private List<byte[]> getImageByte(Bitmap bitmap) {
        if (bitmap.getWidth() > width) {
            // The height scales by the same ratio, for example 800×400 scaled to 384 gives 192.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Eight dots per byte, rounded up: 384 dots give 48 bytes and 385 give 49.
        int rowBytes = (w + 7) / 8;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        List<byte[]> data = new ArrayList<>();
        for (int top = 0; top < h; top += parting) {
            // The last band holds only the rows that are left.
            int rows = Math.min(parting, h - top);
            byte[] band = new byte[8 + rowBytes * rows];
            band[0] = 0x1D;
            band[1] = 0x76;
            band[2] = 0x30;
            band[3] = 0;
            // xL xH are the width in bytes and yL yH the height in dots, both low byte first.
            band[4] = (byte) (rowBytes & 0xFF);
            band[5] = (byte) (rowBytes >> 8);
            band[6] = (byte) (rows & 0xFF);
            band[7] = (byte) (rows >> 8);
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < w; x++) {
                    int c = pixels[(top + y) * w + x];
                    // Weights 0.299, 0.587 and 0.114 turn the colour into grey in the range 0 to
                    // 255.
                    int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                    if (Color.alpha(c) >= 128 && luminance < 128) {
                        // The leftmost pixel is the high bit and a set bit prints black; the band
                        // starts zeroed, so white needs no write.
                        band[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            data.add(band);
        }
        return data;
    }
}
