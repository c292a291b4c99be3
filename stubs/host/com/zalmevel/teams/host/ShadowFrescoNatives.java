/*
 * Host stand-in (Robolectric shadows) for the native part of Fresco's image pipeline, the Android
 * libraries libimagepipeline.so and libnative-imagetranscoder.so that cannot load on this JVM:
 * - Loader (SoLoader.loadLibrary): loads the two libraries stood in below; any other fails as here.
 * - MemoryChunk (NativeMemoryChunk's natives): the memory every fetched file or download is
 *   buffered in before it is decoded. Each allocation is a block of bytes at an address of its
 *   own; an address inside a block (address + offset) reaches that block.
 * - JpegTranscoder (NativeJpegTranscoder's natives): turns a JPEG by its rotation or its mirrored
 *   EXIF orientation and scales it by scaleNumerator / 8, as Fresco asks before decoding.
 * Named in robolectric.properties; not part of the app.
 */
package com.zalmevel.teams.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import com.facebook.imagepipeline.nativecode.NativeJpegTranscoder;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShadowFrescoNatives {

    @Implements(SoLoader.class)
    public static class Loader {

        private static final List<String> STOOD_IN = Arrays.asList("imagepipeline", "native-imagetranscoder");

        @Implementation
        protected static boolean loadLibrary(String name, int flags) {
            if (!STOOD_IN.contains(name)) {
                throw new UnsatisfiedLinkError("couldn't find DSO to load: lib" + name + ".so");
            }
            return true;
        }
    }

    @Implements(NativeMemoryChunk.class)
    public static class MemoryChunk {

        /** Blocks by start address; addresses are never reused, one byte apart. */
        private static final TreeMap<Long, byte[]> MEMORY = new TreeMap<>();
        private static long next = 1L << 32;

        @Implementation
        protected static synchronized long nativeAllocate(int size) {
            long address = next;
            MEMORY.put(address, new byte[size]);
            next += size + 1;
            return address;
        }

        @Implementation
        protected static synchronized void nativeFree(long address) {
            MEMORY.remove(address);
        }

        @Implementation
        protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
            Map.Entry<Long, byte[]> block = block(address);
            System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
        }

        @Implementation
        protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
            Map.Entry<Long, byte[]> block = block(address);
            System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
        }

        @Implementation
        protected static synchronized void nativeMemcpy(long to, long from, int count) {
            Map.Entry<Long, byte[]> source = block(from);
            Map.Entry<Long, byte[]> target = block(to);
            System.arraycopy(source.getValue(), (int) (from - source.getKey()),
                    target.getValue(), (int) (to - target.getKey()), count);
        }

        @Implementation
        protected static synchronized byte nativeReadByte(long address) {
            Map.Entry<Long, byte[]> block = block(address);
            return block.getValue()[(int) (address - block.getKey())];
        }

        private static Map.Entry<Long, byte[]> block(long address) {
            Map.Entry<Long, byte[]> block = MEMORY.floorEntry(address);
            if (block == null || address >= block.getKey() + block.getValue().length) {
                throw new IllegalStateException("no memory at " + address);
            }
            return block;
        }
    }

    @Implements(NativeJpegTranscoder.class)
    public static class JpegTranscoder {

        @Implementation
        protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle,
                                                  int scaleNumerator, int quality) throws IOException {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotationAngle);
            transcode(in, out, matrix, scaleNumerator, quality);
        }

        /** Only the mirrored orientations come here; Fresco turns the others by angle. */
        @Implementation
        protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out, int exifOrientation,
                                                                     int scaleNumerator, int quality) throws IOException {
            Matrix matrix = new Matrix();
            if (exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE) {
                matrix.setRotate(90);
            } else if (exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                matrix.setRotate(270);
            } else if (exifOrientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                matrix.setRotate(180);
            }
            matrix.postScale(-1, 1);
            transcode(in, out, matrix, scaleNumerator, quality);
        }

        private static void transcode(InputStream in, OutputStream out, Matrix matrix, int scaleNumerator,
                                      int quality) throws IOException {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) {
                throw new IOException("not a JPEG");
            }
            matrix.postScale(scaleNumerator / 8f, scaleNumerator / 8f);
            Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            result.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
