/*
 * Host stand-in (Robolectric shadow) for the device's microphone recorder behind
 * android.media.MediaRecorder (Robolectric's own shadow keeps the settings and writes nothing).
 * On stop it leaves a silent recording as long as the time between start and stop (the device
 * clock, SystemClock) at the output path, in the format asked for: AMR_NB, a raw AMR file of
 * 20 ms NO_DATA frames; MPEG_4, an MPEG-4 audio file of silent AAC frames (8 kHz mono, 1024
 * samples = 128 ms a frame; the last frame is filled up, at least one frame is written).
 * ShadowAudioPlayer reads the length back. Named in robolectric.properties; not part of the app.
 */
package com.zalmevel.teams.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class ShadowAudioRecorder extends ShadowMediaRecorder {

    static final String AMR_MAGIC = "#!AMR\n";
    static final int AAC_RATE = 8000;
    /** A raw_data_block: SCE, tag 0, global gain 100, long window, max_sfb 0, no tools, END. */
    private static final byte[] SILENT_AAC_FRAME = {0x00, (byte) 0xC8, 0x00, 0x07};
    /** AMR frame header: type 15 (NO_DATA), quality bit set. */
    private static final byte AMR_NO_DATA = 0x7C;

    private long startedAt;

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        long millis = SystemClock.uptimeMillis() - startedAt;
        super.stop();
        try (OutputStream out = new FileOutputStream(getOutputPath())) {
            if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
                out.write(AMR_MAGIC.getBytes(StandardCharsets.US_ASCII));
                for (long frame = 0; frame < (millis + 19) / 20; frame++) {
                    out.write(AMR_NO_DATA);
                }
            } else if (getOutputFormat() == MediaRecorder.OutputFormat.MPEG_4) {
                out.write(mpeg4((int) Math.max(1, (millis * AAC_RATE / 1000 + 1023) / 1024)));
            } else {
                throw new IllegalStateException("output format " + getOutputFormat() + " is not recorded here");
            }
        } catch (IOException e) {
            throw new IllegalStateException("stop failed", e);
        }
    }

    /** ftyp, mdat with the frames, moov describing one AAC track. */
    private static byte[] mpeg4(int frames) {
        byte[] ftyp = box("ftyp", ascii("M4A "), ints(0), ascii("isomM4A mp42"));
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            samples.write(SILENT_AAC_FRAME, 0, SILENT_AAC_FRAME.length);
        }
        byte[] mdat = box("mdat", samples.toByteArray());
        int millis = frames * 1024 * 1000 / AAC_RATE;
        int[] unity = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, millis, 0x10000), shorts(0x100, 0), ints(0, 0), ints(unity),
                ints(0, 0, 0, 0, 0, 0, 2));
        byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, millis, 0, 0), shorts(0, 0, 0x100, 0), ints(unity), ints(0, 0));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, AAC_RATE, frames * 1024), shorts(0x55C4, 0));
        byte[] hdlr = box("hdlr", ints(0, 0), ascii("soun"), ints(0, 0, 0), ascii("SoundHandle\0"));
        // esds: ES descriptor (3) > decoder config (4: AAC, audio stream) > AudioSpecificConfig (5:
        // AAC LC, 8 kHz, mono), SL config (6)
        byte[] esds = box("esds", ints(0), bytes(3, 25, 0, 1, 0, 4, 17, 0x40, 0x15, 0, 0, 0), ints(0, 0),
                bytes(5, 2, 0x15, 0x88, 6, 1, 2));
        byte[] mp4a = box("mp4a", ints(0), shorts(0, 1), ints(0, 0), shorts(1, 16, 0, 0), ints(AAC_RATE << 16), esds);
        int dataOffset = ftyp.length + 8;
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 1, frames, 1024)),
                box("stsc", ints(0, 1, 1, frames, 1)), box("stsz", ints(0, SILENT_AAC_FRAME.length, frames)),
                box("stco", ints(0, 1, dataOffset)));
        byte[] minf = box("minf", box("smhd", ints(0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        return join(ftyp, mdat, moov);
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = join(parts);
        return join(ints(body.length + 8), ascii(type), body);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2);
        for (int value : values) {
            buffer.putShort((short) value);
        }
        return buffer.array();
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
