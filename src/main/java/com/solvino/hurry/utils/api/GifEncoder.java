package com.solvino.hurry.utils.api;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a, one frame at a time: start, then addFrame for each frame, then finish,
 * which ends and closes the stream. Each frame gets its own palette of up to 255 colours (median
 * cut over 15-bit colours). When the encoder is made with optimizeFrames, the pixels that equal the
 * previous frame are left transparent and each frame is cropped to the area that changed.
 */
public final class GifEncoder {
    private static final int TRANSPARENT = 255;

    private final boolean optimizeFrames;
    private int width;
    private int height;
    private int frameCount;
    private int[] pixels;
    private int[] previous;

    public GifEncoder(boolean optimizeFrames) {
        this.optimizeFrames = optimizeFrames;
    }

    /**
     * Writes the header and the logical screen, and asks viewers to loop forever.
     */
    public void start(OutputStream os, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        this.frameCount = 0;
        this.pixels = new int[width * height];
        this.previous = new int[width * height];
        os.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(os, width);
        writeShort(os, height);
        // No global colour table; 8 bits of colour resolution.
        os.write(0x70);
        os.write(0);
        os.write(0);
        // NETSCAPE2.0 application extension: loop count 0 means forever.
        os.write(new byte[]{0x21, (byte) 0xFF, 0x0B, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 0x03, 0x01, 0, 0, 0});
    }

    /**
     * Adds one frame shown for delay milliseconds. previousFrame is what the viewer already shows
     * (blank before the first frame); it is only read when frames are optimized.
     */
    public void addFrame(OutputStream os, Bitmap frame, Bitmap previousFrame, int delay) throws IOException {
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean diff = optimizeFrames && frameCount > 0 && previousFrame != null;
        if (diff) {
            previousFrame.getPixels(previous, 0, width, 0, 0, width, height);
        }

        // The area to write: all of it, or the bounding box of the changed pixels.
        int left = 0, top = 0, right = width - 1, bottom = height - 1;
        if (diff) {
            left = width;
            top = height;
            right = -1;
            bottom = -1;
            for (int y = 0; y < height; y++) {
                for (int x = 0, i = y * width; x < width; x++, i++) {
                    if (pixels[i] != previous[i]) {
                        if (x < left) left = x;
                        if (x > right) right = x;
                        if (y < top) top = y;
                        bottom = y;
                    }
                }
            }
            if (right < 0) {
                // Nothing changed: one transparent pixel keeps the frame and its delay.
                left = right = top = bottom = 0;
            }
        }
        int w = right - left + 1;
        int h = bottom - top + 1;

        // Histogram of the 15-bit colours that are written.
        int[] counts = new int[32768];
        long[] sums = new long[32768 * 3];
        for (int y = top; y <= bottom; y++) {
            for (int x = left, i = y * width + left; x <= right; x++, i++) {
                int p = pixels[i];
                if (diff && p == previous[i]) continue;
                int bin = bin(p);
                counts[bin]++;
                sums[bin * 3] += (p >> 16) & 0xFF;
                sums[bin * 3 + 1] += (p >> 8) & 0xFF;
                sums[bin * 3 + 2] += p & 0xFF;
            }
        }
        int[] binIndex = new int[32768];
        byte[] palette = medianCut(counts, sums, binIndex);

        byte[] indexed = new byte[w * h];
        for (int y = top, o = 0; y <= bottom; y++) {
            for (int x = left, i = y * width + left; x <= right; x++, i++, o++) {
                int p = pixels[i];
                indexed[o] = (byte) (diff && p == previous[i] ? TRANSPARENT : binIndex[bin(p)]);
            }
        }

        // Graphic control: leave the frame in place (disposal 1), the delay in 1/100 s, and the
        // transparent index.
        os.write(new byte[]{0x21, (byte) 0xF9, 0x04, (byte) ((1 << 2) | 1)});
        writeShort(os, Math.max(0, delay / 10));
        os.write(TRANSPARENT);
        os.write(0);
        // Image descriptor with a local colour table of 256 entries.
        os.write(0x2C);
        writeShort(os, left);
        writeShort(os, top);
        writeShort(os, w);
        writeShort(os, h);
        os.write(0x87);
        os.write(palette);
        writeLzw(os, indexed);
        frameCount++;
    }

    /**
     * Writes the trailer, then flushes and closes the stream.
     */
    public void finish(OutputStream os) throws IOException {
        os.write(0x3B);
        os.flush();
        os.close();
    }

    private static int bin(int p) {
        return ((p >> 9) & 0x7C00) | ((p >> 6) & 0x3E0) | ((p >> 3) & 0x1F);
    }

    private static int channel(int bin, int c) {
        return (bin >> (10 - 5 * c)) & 0x1F;
    }

    /**
     * Splits the used colours into at most 255 boxes, always splitting the box holding the most
     * pixels along its widest channel at the median. binIndex receives each colour's palette
     * index; the palette holds each box's mean colour.
     */
    private static byte[] medianCut(int[] counts, long[] sums, int[] binIndex) {
        int used = 0;
        for (int c : counts) if (c > 0) used++;
        int[] bins = new int[used];
        for (int b = 0, n = 0; b < counts.length; b++) if (counts[b] > 0) bins[n++] = b;

        int[] starts = new int[TRANSPARENT];
        int[] ends = new int[TRANSPARENT];
        long[] totals = new long[TRANSPARENT];
        int boxes = 0;
        if (used > 0) {
            starts[0] = 0;
            ends[0] = used;
            for (int bin : bins) totals[0] += counts[bin];
            boxes = 1;
        }
        int[] bucket = new int[32];
        int[] sorted = new int[used];
        while (boxes < TRANSPARENT) {
            int best = -1;
            long bestCount = -1;
            for (int k = 0; k < boxes; k++) {
                if (ends[k] - starts[k] < 2) continue;
                if (totals[k] > bestCount) {
                    bestCount = totals[k];
                    best = k;
                }
            }
            if (best < 0) break;
            int start = starts[best], end = ends[best];
            int axis = 0, widest = -1;
            for (int c = 0; c < 3; c++) {
                int min = 31, max = 0;
                for (int i = start; i < end; i++) {
                    int v = channel(bins[i], c);
                    if (v < min) min = v;
                    if (v > max) max = v;
                }
                if (max - min > widest) {
                    widest = max - min;
                    axis = c;
                }
            }
            // Counting sort of the box along the axis, then a cut where half the pixels lie below.
            java.util.Arrays.fill(bucket, 0);
            for (int i = start; i < end; i++) bucket[channel(bins[i], axis)]++;
            int[] offsets = new int[33];
            for (int v = 0; v < 32; v++) offsets[v + 1] = offsets[v] + bucket[v];
            int[] fill = offsets.clone();
            for (int i = start; i < end; i++) sorted[start + fill[channel(bins[i], axis)]++] = bins[i];
            System.arraycopy(sorted, start, bins, start, end - start);
            long half = totals[best] / 2, acc = 0;
            int cut = start + 1;
            for (int i = start; i < end - 1; i++) {
                acc += counts[bins[i]];
                cut = i + 1;
                if (acc >= half) break;
            }
            // Keep colours of the same axis value in one box where that leaves both sides filled.
            int value = channel(bins[cut - 1], axis);
            int moved = cut;
            while (moved < end && channel(bins[moved], axis) == value) moved++;
            if (moved < end) cut = moved;
            long lower = 0;
            for (int i = start; i < cut; i++) lower += counts[bins[i]];
            starts[boxes] = cut;
            ends[boxes] = end;
            totals[boxes] = totals[best] - lower;
            ends[best] = cut;
            totals[best] = lower;
            boxes++;
        }

        byte[] palette = new byte[256 * 3];
        for (int k = 0; k < boxes; k++) {
            long n = 0, r = 0, g = 0, b = 0;
            for (int i = starts[k]; i < ends[k]; i++) {
                int bin = bins[i];
                n += counts[bin];
                r += sums[bin * 3];
                g += sums[bin * 3 + 1];
                b += sums[bin * 3 + 2];
                binIndex[bin] = k;
            }
            palette[k * 3] = (byte) (r / n);
            palette[k * 3 + 1] = (byte) (g / n);
            palette[k * 3 + 2] = (byte) (b / n);
        }
        return palette;
    }

    /**
     * GIF's variable-length LZW over 8-bit indices, in data sub-blocks of at most 255 bytes.
     */
    private static void writeLzw(OutputStream os, byte[] data) throws IOException {
        final int minCodeSize = 8;
        final int clear = 1 << minCodeSize;
        final int end = clear + 1;
        os.write(minCodeSize);
        BlockWriter out = new BlockWriter(os);

        // Open-addressed table from (prefix code, next byte) to code.
        int tableSize = 5003;
        int[] keys = new int[tableSize];
        int[] codes = new int[tableSize];
        java.util.Arrays.fill(keys, -1);
        int nextCode = end + 1;
        int codeSize = minCodeSize + 1;

        out.write(clear, codeSize);
        int prefix = data[0] & 0xFF;
        for (int i = 1; i < data.length; i++) {
            int c = data[i] & 0xFF;
            int key = (prefix << 8) | c;
            int slot = (key * 31 + c) % tableSize;
            if (slot < 0) slot += tableSize;
            while (keys[slot] != -1 && keys[slot] != key) slot = (slot + 1) % tableSize;
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            out.write(prefix, codeSize);
            if (nextCode < 4096) {
                keys[slot] = key;
                codes[slot] = nextCode;
                if (nextCode == (1 << codeSize) && codeSize < 12) codeSize++;
                nextCode++;
            } else {
                out.write(clear, codeSize);
                java.util.Arrays.fill(keys, -1);
                nextCode = end + 1;
                codeSize = minCodeSize + 1;
            }
            prefix = c;
        }
        out.write(prefix, codeSize);
        out.write(end, codeSize);
        out.close();
    }

    private static void writeShort(OutputStream os, int value) throws IOException {
        os.write(value & 0xFF);
        os.write((value >> 8) & 0xFF);
    }

    /**
     * Packs codes least significant bit first into sub-blocks, ending with an empty block.
     */
    private static final class BlockWriter {
        private final OutputStream os;
        private final byte[] block = new byte[255];
        private int length;
        private int bits;
        private int bitCount;

        BlockWriter(OutputStream os) {
            this.os = os;
        }

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[length++] = (byte) b;
            if (length == 255) flush();
        }

        private void flush() throws IOException {
            if (length > 0) {
                os.write(length);
                os.write(block, 0, length);
                length = 0;
            }
        }

        void close() throws IOException {
            if (bitCount > 0) put(bits & 0xFF);
            bits = 0;
            bitCount = 0;
            flush();
            os.write(0);
        }
    }
}
