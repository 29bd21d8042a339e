/*
 * Decodes GIF bytes in plain Java into frames of ARGB pixels and serves them to Fresco through its
 * AnimatedImage and AnimatedImageFrame interfaces. decode() reads each encoded image fully into
 * memory and hands the bytes to parse(). parse() walks the block stream, carrying the
 * graphic-control values (delay, disposal, transparent index) into the next image and clearing
 * them after it. lzw() expands each image's compressed colour indices, which are then mapped
 * through the local or the global colour table. Interlaced images, images with no colour table and
 * truncated data all end in an IOException.
 */
package com.solvino.hurry.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Host set-up for animated images: Fresco's animated GIF decoder and its native memory are native
 * libraries that don't exist on this host. {@link #install} restarts Fresco without native code
 * and with this pure-Java GIF89a decoder in their place. {@link #parse} also reads GIFs in tests.
 */
public final class HostGifs implements ImageDecoder {
    /**
     * The constructor is private, so instances exist only as the decoder that install registers.
     */
    private HostGifs() {
    }

    public static void install(Context context) {
        // Shutting down first makes the new configuration, not any earlier pipeline, the one
        // Fresco runs with.
        Fresco.shutDown();
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setImageDecoderConfig(ImageDecoderConfig.newBuilder()
                        .overrideDecoder(DefaultImageFormats.GIF, new HostGifs()).build())
                .experiment().setNativeCodeDisabled(true)
                .build());
    }

    @Override
    public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo, ImageDecodeOptions options) {
        try (InputStream in = encodedImage.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the stream until read returns -1 (or 0).
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return new CloseableAnimatedImage(AnimatedImageResult.forAnimatedImage(parse(bytes.toByteArray())));
        } catch (IOException e) {
            // decode declares no checked exceptions, so a read failure or a malformed GIF from
            // parse surfaces as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /** Reads a GIF: its frames with their placement, delay, disposal and ARGB pixels. */
    public static Gif parse(byte[] data) throws IOException {
        Reader in = new Reader(data);
        // Only the first six bytes form the signature; shorter data gives a shorter string, which
        // fails the check.
        String signature = new String(data, 0, Math.min(6, data.length), "US-ASCII");
        if (!signature.equals("GIF89a") && !signature.equals("GIF87a")) throw new IOException("not a GIF: " + signature);
        // Skips the signature; the two little-endian u16 values that follow are the logical screen
        // width and height.
        in.pos = 6;
        Gif gif = new Gif(in.u16(), in.u16());
        // Screen-descriptor flags: bit 0x80 marks a global colour table and the low three bits
        // give its size; the background index and aspect-ratio bytes that follow are skipped.
        int packed = in.u8();
        in.u8();
        in.u8();
        // A table holds 2 << n = 2^(n+1) entries: n = 0 gives 2 colours, n = 7 gives 256.
        int[] global = (packed & 0x80) != 0 ? in.colors(2 << (packed & 7)) : null;
        // These apply only to the next image; -1 means no transparent index.
        int delay = 0, disposal = 0, transparent = -1;
        while (true) {
            int block = in.u8();
            // The trailer byte 0x3B ends the stream, and the frames read so far are returned.
            if (block == 0x3B) return gif;
            if (block == 0x21) {
                int label = in.u8();
                // Graphic control extension: a skipped block-size byte, then the flags, the delay
                // in hundredths of a second (5 becomes 50 ms), the transparent index and a skipped
                // terminator byte.
                if (label == 0xF9) {
                    in.u8();
                    int flags = in.u8();
                    delay = in.u16() * 10;
                    int index = in.u8();
                    // Bit 0 of the flags says whether the transparent index is in use; bits 2 to 4
                    // hold the disposal method.
                    transparent = (flags & 1) != 0 ? index : -1;
                    disposal = (flags >> 2) & 7;
                    in.u8();
                } else {
                    // Every other extension is skipped as a run of length-prefixed sub-blocks.
                    in.blocks();
                }
            } else if (block == 0x2C) {
                // The image descriptor gives left, top, width and height, and the frame takes the
                // pending delay and disposal.
                Frame frame = new Frame(in.u16(), in.u16(), in.u16(), in.u16(), delay, disposal);
                int flags = in.u8();
                // A local colour table takes precedence over the global one.
                int[] colors = (flags & 0x80) != 0 ? in.colors(2 << (flags & 7)) : global;
                if (colors == null) throw new IOException("frame without colour table");
                if ((flags & 0x40) != 0) throw new IOException("interlaced frames are not read here");
                byte[] indices = lzw(in, frame.width * frame.height);
                for (int i = 0; i < indices.length; i++) {
                    int index = indices[i] & 0xFF;
                    // The transparent index, and any index past the end of the table, becomes 0, a
                    // fully transparent ARGB pixel.
                    frame.pixels[i] = index == transparent || index >= colors.length ? 0 : colors[index];
                }
                gif.frames.add(frame);
                // Clearing these keeps one image's control values from leaking into the next.
                delay = 0;
                disposal = 0;
                transparent = -1;
            } else {
                // Any other block byte is an error, reported with the offset of that byte.
                throw new IOException("bad block " + block + " at " + (in.pos - 1));
            }
        }
    }

    private static byte[] lzw(Reader in, int count) throws IOException {
        // The minimum code size byte precedes the data sub-blocks, which blocks() joins into one
        // array.
        int minSize = in.u8();
        byte[] data = in.blocks();
        byte[] out = new byte[count];
        // Codes below clear are single-byte literals: with minSize 8, clear is 256, end is 257,
        // the first free code is 258, and codes start 9 bits wide.
        int clear = 1 << minSize, end = clear + 1;
        // The table arrays are indexed by code, up to 4096 (12 bits): the prefix code, the last
        // byte, the first byte and the length of each string.
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] first = new byte[4096];
        int[] length = new int[4096];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
            first[i] = (byte) i;
            length[i] = 1;
        }
        // previous = -1 marks that the next code is the first one after the start or after a
        // clear.
        int size = minSize + 1, next = end + 1, previous = -1, written = 0;
        long bits = 0;
        int bitCount = 0, pos = 0;
        byte[] stack = new byte[4096];
        while (written < count) {
            while (bitCount < size && pos < data.length) {
                // Codes are packed least-significant bit first, so each new byte goes above the
                // bits already held.
                bits |= (long) (data[pos++] & 0xFF) << bitCount;
                bitCount += 8;
            }
            if (bitCount < size) throw new IOException("image data ends early");
            int code = (int) (bits & ((1 << size) - 1));
            bits >>>= size;
            bitCount -= size;
            // A clear code resets the width and the next free code; old entries stay in place and
            // are overwritten as codes are reassigned.
            if (code == clear) {
                size = minSize + 1;
                next = end + 1;
                previous = -1;
                continue;
            }
            if (code == end) break;
            if (previous == -1) {
                // The first code after a clear must be a literal, which is written out directly.
                if (code >= clear) throw new IOException("bad first code " + code);
                out[written++] = (byte) code;
                previous = code;
                continue;
            }
            int entry;
            if (code < next) {
                entry = code;
                // For a known code, the new entry is the previous string plus the first byte of
                // the current string.
                if (next < 4096) add(prefix, suffix, first, length, next++, previous, first[code]);
            } else if (code == next) {
                // A code equal to next is not yet defined: it becomes the previous string plus
                // that string's own first byte, and is added before it is expanded.
                if (next < 4096) add(prefix, suffix, first, length, next++, previous, first[previous]);
                entry = code;
            } else {
                throw new IOException("bad code " + code);
            }
            int n = 0;
            // Walks the prefix chain from the last byte to the first, so the stack holds the
            // string reversed; a length of 1 marks a root literal.
            for (int c = entry; ; c = prefix[c]) {
                stack[n++] = suffix[c];
                if (length[c] == 1) break;
            }
            while (n > 0 && written < count) out[written++] = stack[--n];
            previous = entry;
            // The width grows once next reaches 2^size: 9-bit codes run out when next hits 512, so
            // the following code is read with 10 bits; the width stops at 12.
            if (next == (1 << size) && size < 12) size++;
        }
        return out;
    }

    /**
     * A new entry inherits its first byte from its prefix and is one byte longer than it.
     */
    private static void add(int[] prefix, byte[] suffix, byte[] first, int[] length, int code, int before, byte last) {
        prefix[code] = before;
        suffix[code] = last;
        first[code] = first[before];
        length[code] = length[before] + 1;
    }

    public static final class Gif implements AnimatedImage {
        public final int width;
        public final int height;
        public final List<Frame> frames = new ArrayList<>();

        Gif(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override public void dispose() { }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getFrameCount() { return frames.size(); }

        @Override
        public int getDuration() {
            int total = 0;
            // The total duration is the sum of all frame delays, in milliseconds.
            for (Frame frame : frames) total += frame.delay;
            return total;
        }

        @Override
        public int[] getFrameDurations() {
            int[] durations = new int[frames.size()];
            for (int i = 0; i < durations.length; i++) durations[i] = frames.get(i).delay;
            return durations;
        }

        /**
         * Always reports endless looping; parse reads no loop count from the file.
         */
        @Override public int getLoopCount() { return LOOP_COUNT_INFINITE; }
        @Override public AnimatedImageFrame getFrame(int index) { return frames.get(index); }
        @Override public boolean doesRenderSupportScaling() { return false; }
        /**
         * The estimate is 4 bytes per pixel for each frame at the full canvas size: a 100×50 GIF
         * with 3 frames gives 60,000.
         */
        @Override public int getSizeInBytes() { return width * height * 4 * frames.size(); }

        @Override
        public AnimatedDrawableFrameInfo getFrameInfo(int index) {
            Frame frame = frames.get(index);
            // Disposal 2 maps to background and 3 to previous; every other value (0, 1,
            // unspecified) leaves the frame in place.
            AnimatedDrawableFrameInfo.DisposalMethod disposal = frame.disposal == 2
                    ? AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND
                    : frame.disposal == 3 ? AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_TO_PREVIOUS
                    : AnimatedDrawableFrameInfo.DisposalMethod.DISPOSE_DO_NOT;
            // Every frame is blended with the previous one.
            return new AnimatedDrawableFrameInfo(index, frame.x, frame.y, frame.width, frame.height,
                    AnimatedDrawableFrameInfo.BlendOperation.BLEND_WITH_PREVIOUS, disposal);
        }
    }

    public static final class Frame implements AnimatedImageFrame {
        public final int x, y, width, height, delay, disposal;
        public final int[] pixels;

        Frame(int x, int y, int width, int height, int delay, int disposal) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.delay = delay;
            this.disposal = disposal;
            // Pixels are stored row by row with a stride equal to the frame width.
            this.pixels = new int[width * height];
        }

        @Override public void dispose() { }

        /** Writes the frame's pixels into the top-left of the bitmap (rendering does not scale: doesRenderSupportScaling). */
        @Override
        public void renderFrame(int width, int height, Bitmap bitmap) {
            // The width and height arguments are ignored; a bitmap smaller than the frame makes
            // setPixels throw.
            bitmap.setPixels(pixels, 0, this.width, 0, 0, this.width, this.height);
        }

        @Override public int getDurationMs() { return delay; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getXOffset() { return x; }
        @Override public int getYOffset() { return y; }
    }

    /**
     * A cursor over the GIF bytes, shared by parse and lzw, so each read continues where the
     * previous one stopped.
     */
    private static final class Reader {
        final byte[] data;
        int pos;

        Reader(byte[] data) {
            this.data = data;
        }

        int u8() throws IOException {
            // The bounds check turns a truncated file into an IOException instead of an index
            // error.
            if (pos >= data.length) throw new IOException("GIF ends early");
            return data[pos++] & 0xFF;
        }

        int u16() throws IOException {
            // Little-endian, low byte first: the bytes 0x10 0x02 give 0x0210, which is 528.
            return u8() | (u8() << 8);
        }

        int[] colors(int count) throws IOException {
            int[] colors = new int[count];
            // Each entry is three bytes (red, green, blue), with alpha forced to opaque.
            for (int i = 0; i < count; i++) colors[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
            return colors;
        }

        byte[] blocks() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each sub-block starts with a length byte from 1 to 255, and a zero length ends the
            // run; the payloads are joined together.
            for (int size; (size = u8()) > 0; ) {
                // Checks the whole sub-block before copying it, so a short file fails here and not
                // inside write.
                if (pos + size > data.length) throw new IOException("GIF ends early");
                out.write(data, pos, size);
                pos += size;
            }
            return out.toByteArray();
        }

    }
}
