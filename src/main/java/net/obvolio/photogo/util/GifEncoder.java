/*
 * addFrame writes the header, global palette and looping extension on its first call. Every call
 * then writes a graphic control block, an image descriptor and the frame's compressed pixels.
 * finish writes the trailer, so it must come after the last addFrame. compress and write share the
 * data, bits and bitCount fields as their output buffer.
 */
package net.obvolio.photogo.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes an animated GIF that loops forever: one frame per bitmap, all the size of the first, in
 * a fixed 256-colour palette (3 bits red, 3 green, 2 blue), LZW-compressed.
 */
public class GifEncoder {

    private final OutputStream out;
    private final int delay;
    private int width, height;
    private ByteArrayOutputStream data;
    private int bits, bitCount;

    /** delay: the time each frame shows, in milliseconds. */
    public GifEncoder(OutputStream out, int delay) {
        this.out = out;
        // GIF delays count hundredths of a second: 250 ms becomes 25, and anything under 10 ms
        // becomes 0.
        this.delay = delay / 10;
    }

    public void addFrame(Bitmap bitmap) throws IOException {
        if (width == 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(width);
            writeShort(height);
            // 0xF7 sets the global colour table flag, 8-bit colour resolution and a table of
            // 2^(7+1) = 256 entries; the background index and aspect ratio follow as 0.
            out.write(new byte[]{(byte) 0xF7, 0, 0});
            for (int i = 0; i < 256; i++) {
                // Entry i spreads its top 3 bits over red 0 to 255; for example, i = 0xE0 gives
                // red 7 * 255 / 7 = 255.
                out.write(((i >> 5) & 7) * 255 / 7);
                out.write(((i >> 2) & 7) * 255 / 7);
                out.write((i & 3) * 255 / 3);
            }
            out.write(new byte[]{0x21, (byte) 0xFF, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            // Sub-block length 3, id 1 and a little-endian loop count of 0, which means loop
            // forever, then the terminator.
            out.write(new byte[]{3, 1, 0, 0, 0});
        }
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            // A frame of a different size is scaled to the first frame's size.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(delay);
        // Transparent index 0, the extension terminator, then the image separator.
        out.write(new byte[]{0, 0, 0x2C});
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // Packed byte 0: no local colour table, so the global palette applies.
        out.write(0);

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Minimum code size 8: clear is 256, end is 257, new codes start at 258 and at 9 bits.
        out.write(8);
        byte[] compressed = compress(pixels);
        // Data goes out in sub-blocks of at most 255 bytes, e.g. 600 bytes as 255, 255 and 90,
        // followed by the 0 terminator.
        for (int i = 0; i < compressed.length; i += 255) {
            int n = Math.min(255, compressed.length - i);
            out.write(n);
            out.write(compressed, i, n);
        }
        out.write(0);
    }

    public void finish() throws IOException {
        out.write(0x3B);
        out.flush();
    }

    private static int index(int color) {
        // Red's top 3 bits go to bits 7-5, green's top 3 to bits 4-2 and blue's top 2 to bits 1-0;
        // white maps to 0xFF.
        return ((color >> 16) & 0xE0) | ((color >> 11) & 0x1C) | ((color >> 6) & 3);
    }

    // LZW with codes of 9 to 12 bits; 256 clears the table, 257 ends the data.
    private byte[] compress(int[] pixels) {
        data = new ByteArrayOutputStream();
        bits = 0;
        bitCount = 0;
        HashMap<Integer, Integer> table = new HashMap<>();
        int codeSize = 9, nextCode = 258;
        write(256, codeSize);
        int prefix = index(pixels[0]);
        for (int i = 1; i < pixels.length; i++) {
            int c = index(pixels[i]);
            // The key packs a prefix code below 4096 and the next palette index into one int.
            Integer code = table.get((prefix << 8) | c);
            if (code != null) {
                prefix = code;
                continue;
            }
            write(prefix, codeSize);
            // The code width grows once the next code no longer fits, e.g. at 512 it goes from 9
            // to 10 bits.
            if (nextCode == (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            if (nextCode < 4096) {
                table.put((prefix << 8) | c, nextCode++);
            } else {
                // When all 4096 codes are used, a clear code is written and the table starts again
                // from 258 at 9 bits.
                write(256, codeSize);
                table.clear();
                codeSize = 9;
                nextCode = 258;
            }
            prefix = c;
        }
        write(prefix, codeSize);
        if (nextCode == (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        write(257, codeSize);
        // The last bits that do not fill a byte are written as a final partial byte.
        if (bitCount > 0) {
            data.write(bits);
        }
        return data.toByteArray();
    }

    private void write(int code, int size) {
        // Codes are packed least-significant bit first, and each byte goes out as soon as 8 bits
        // have collected.
        bits |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            data.write(bits & 0xFF);
            bits >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
