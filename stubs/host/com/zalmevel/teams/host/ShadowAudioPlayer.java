/*
 * Host stand-in (Robolectric shadow) for the device's media player behind android.media.MediaPlayer
 * (Robolectric's own shadow plays only sources it was told about). The player opens the file it is
 * handed (a path, a file: URI, or a content: URI through the content resolver) and reads its
 * length from the file: a raw AMR file by its frames (20 ms each), a WAV file by its data size and
 * byte rate, an MPEG-4 / 3GP file by the movie header's duration and time scale. Robolectric's shadow then plays it for that length. A file
 * that cannot be opened or read fails as on a device, with an IOException. A player that already
 * has its source refuses another with an IllegalStateException and goes on as it was, as on a device
 * (Robolectric's shadow would put it in its error state, which stops its playback).
 * Named in robolectric.properties; not part of the app.
 */
package com.zalmevel.teams.host;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@Implements(MediaPlayer.class)
public class ShadowAudioPlayer extends ShadowMediaPlayer {

    /** Bytes after the header byte of an AMR-NB frame, by frame type. */
    private static final int[] AMR_FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri) throws IOException {
        if (getState() != State.IDLE) {
            throw new IllegalStateException("setDataSource called in state " + getState());
        }
        // as on a device, a URI without a scheme or a file: URI names a path
        boolean path = uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme());
        try (InputStream in = path ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo(durationMillis(HostHttpServer.readAll(in)), 0));
        }
        super.setDataSource(context, uri);
    }

    private static int durationMillis(byte[] file) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(file);
        try {
            if (startsWith(file, 0, ShadowAudioRecorder.AMR_MAGIC)) {
                int frames = 0;
                for (int at = ShadowAudioRecorder.AMR_MAGIC.length(); at < file.length; frames++) {
                    at += 1 + AMR_FRAME_BYTES[(file[at] >> 3) & 0x0F];
                }
                return frames * 20;
            }
            if (startsWith(file, 0, "RIFF") && startsWith(file, 8, "WAVE")) {
                data.order(ByteOrder.LITTLE_ENDIAN);
                int byteRate = 0;
                for (int at = 12; ; at += 8 + data.getInt(at + 4)) {
                    if (startsWith(file, at, "fmt ")) {
                        byteRate = data.getInt(at + 16);
                    } else if (startsWith(file, at, "data")) {
                        return (int) (data.getInt(at + 4) * 1000L / byteRate);
                    }
                }
            }
            int moov = child(data, 0, file.length, "moov");
            int mvhd = child(data, moov + 8, moov + data.getInt(moov), "mvhd");
            boolean longTimes = file[mvhd + 8] == 1;
            int timescale = data.getInt(mvhd + (longTimes ? 28 : 20));
            long duration = longTimes ? data.getLong(mvhd + 32) : data.getInt(mvhd + 24) & 0xFFFFFFFFL;
            return (int) (duration * 1000 / timescale);
        } catch (IndexOutOfBoundsException | BufferUnderflowException | ArithmeticException e) {
            throw new IOException("Prepare failed.: status=0x1", e);
        }
    }

    /** Offset of the first box of that type between from and to. */
    private static int child(ByteBuffer data, int from, int to, String type) throws IOException {
        for (int at = from; at + 8 <= to; at += data.getInt(at)) {
            if (startsWith(data.array(), at + 4, type)) {
                return at;
            }
            if (data.getInt(at) < 8) {
                break;
            }
        }
        throw new IOException("Prepare failed.: status=0x1");
    }

    private static boolean startsWith(byte[] file, int at, String text) {
        byte[] expected = text.getBytes(StandardCharsets.US_ASCII);
        if (at < 0 || at + expected.length > file.length) {
            return false;
        }
        for (int i = 0; i < expected.length; i++) {
            if (file[at + i] != expected[i]) {
                return false;
            }
        }
        return true;
    }
}
