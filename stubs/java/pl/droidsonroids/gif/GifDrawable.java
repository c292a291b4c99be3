/*
 * Stand-in for android-gif-drawable (its served AAR needs a native library built for Android
 * devices, which cannot load on this host): an animated drawable decoded with android.graphics.Movie,
 * or a still image from BitmapFactory when Movie cannot decode it.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {

    private static final long FRAME_DELAY_MS = 16;

    private final Movie mMovie;
    private final Bitmap mStill;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float mSpeed = 1f;
    private long mStartTime;
    private boolean mRunning = true;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        byte[] bytes = read(res.openRawResource(id));
        Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            mMovie = movie;
            mStill = null;
        } else {
            mMovie = null;
            mStill = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (mStill == null) {
                throw new IOException("Cannot decode image resource " + id);
            }
        }
        mStartTime = SystemClock.uptimeMillis();
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Plays again from the first frame. */
    public void reset() {
        mStartTime = SystemClock.uptimeMillis();
        mRunning = true;
        invalidateSelf();
    }

    /**
     * This stub accepts any factor, including zero or a negative one, unlike android-gif-drawable,
     * whose setSpeed throws IllegalArgumentException when the factor is not positive.
     */
    public void setSpeed(float factor) {
        // Keeps the current frame: the clock is rebased on the new speed.
        long now = SystemClock.uptimeMillis();
        long played = (long) ((now - mStartTime) * mSpeed);
        mSpeed = factor;
        mStartTime = now - (long) (played / factor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (mMovie == null) {
            canvas.drawBitmap(mStill, null, bounds, mPaint);
            return;
        }
        int duration = mMovie.duration();
        long played = (long) ((SystemClock.uptimeMillis() - mStartTime) * mSpeed);
        mMovie.setTime(duration > 0 ? (int) (played % duration) : 0);
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) mMovie.width(), bounds.height() / (float) mMovie.height());
        mMovie.draw(canvas, 0, 0, mPaint);
        canvas.restore();
        if (mRunning && duration > 0) {
            scheduleSelf(new Runnable() {
                @Override
                public void run() {
                    invalidateSelf();
                }
            }, SystemClock.uptimeMillis() + FRAME_DELAY_MS);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mMovie != null ? mMovie.width() : mStill.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mMovie != null ? mMovie.height() : mStill.getHeight();
    }

    @Override
    public void start() {
        mRunning = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
