/*
 * Draws animated sine waves that show a volume level, as one stroked path per colour across the
 * bounds. Each path is shifted in phase from the one before and drawn lower for later colours. The
 * ValueAnimator drives all of it: each frame stores the new phase, eases the drawn amplitude
 * towards the target that setAmplitude set, and invalidates, so draw reads mPhase and mAmplitude
 * fresh every frame. The drawn amplitude only moves while the animator runs; stop cancels it and
 * drops both amplitudes back to the minimum. Instances come from Builder.Build, which passes the
 * colours and the minimum straight to the private constructor.
 */
package com.zalmevel.teams.app.cooperation.drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;

/**
 * Sound waves behind the microphone button: one sine line per colour, each a little out of phase,
 * running sideways while started. Their height follows the volume set through setAmplitude
 * (0..1, never below the minimum amplitude) and is eased towards it frame by frame.
 */
public class VolumeWaveDrawable extends Drawable implements Animatable {

    private final int[] mColors;
    private final double mMinAmplitude;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * One cycle covers 0..2π, so the jump from the end back to the start gives the same sine value
     * and the repeating loop shows no visible jump.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
    private int mBackgroundColor;
    /**
     * mTargetAmplitude is what setAmplitude asked for; mAmplitude is what draw actually uses, and
     * it trails the target frame by frame.
     */
    private double mTargetAmplitude;
    private double mAmplitude;
    private float mPhase;

    private VolumeWaveDrawable(Context context, int[] colors, double minAmplitude) {
        mColors = colors;
        mMinAmplitude = minAmplitude;
        mAmplitude = minAmplitude;
        mTargetAmplitude = minAmplitude;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                context.getResources().getDisplayMetrics()));
        mAnimator.setDuration(1200);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                // Exponential easing: each frame closes 20% of the remaining gap, e.g. from 0.2
                // towards 1.0 it goes 0.36, 0.488, 0.59, so a sudden volume jump grows smoothly
                // instead of snapping.
                mAmplitude += (mTargetAmplitude - mAmplitude) * 0.2;
                invalidateSelf();
            }
        });
    }

    public void setAmplitude(double amplitude) {
        // Only the target changes here; the visible height follows over the next animation frames,
        // not at once.
        mTargetAmplitude = Math.max(mMinAmplitude, Math.min(1d, amplitude));
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // A colour of 0 is fully transparent, so it serves as "no background fill".
        if (mBackgroundColor != 0) {
            canvas.drawColor(mBackgroundColor);
        }
        if (b.width() <= 0 || mColors == null) {
            return;
        }
        float mid = b.exactCenterY();
        // At amplitude 1 the first wave reaches from the centre line to the top and bottom edges.
        float maxHeight = b.height() / 2f * (float) mAmplitude;
        for (int i = 0; i < mColors.length; i++) {
            mPaint.setColor(mColors[i]);
            // Each later line lags 0.6 radians behind the previous one.
            float shift = mPhase + i * 0.6f;
            // lower lines for the later colours
            float height = maxHeight * (1f - i / (float) (mColors.length + 1));
            // With three colours the factor i/(n+1) gives heights of 1, 0.75 and 0.5 times
            // maxHeight; the shared path is reset so the lines do not join one another.
            mPath.reset();
            // Points every 4 px are joined by straight segments; the last sample is the largest
            // multiple of 4 not above the width, e.g. 0, 4, 8 for a width of 10.
            for (int x = 0; x <= b.width(); x += 4) {
                float t = x / (float) b.width();
                // pinned to the middle line at both ends
                float envelope = (float) Math.sin(Math.PI * t);
                // t runs from 0 to 1, so 1.5 full sine periods span the width.
                float y = mid + height * envelope * (float) Math.sin(2 * Math.PI * 1.5 * t + shift);
                if (x == 0) {
                    mPath.moveTo(b.left + x, y);
                } else {
                    mPath.lineTo(b.left + x, y);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public void start() {
        // The guard keeps a second start call from restarting the animator at phase 0.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        mAnimator.cancel();
        // The invalidation redraws the resting low wave after the last animated frame.
        mAmplitude = mTargetAmplitude = mMinAmplitude;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int[] colors;
        /**
         * Stays 0 unless minAmplitude is called, in which case silence draws flat lines.
         */
        private double minAmplitude;

        public Builder colors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder minAmplitude(double minAmplitude) {
            this.minAmplitude = minAmplitude;
            return this;
        }

        public VolumeWaveDrawable Build(Context context) {
            return new VolumeWaveDrawable(context, colors, minAmplitude);
        }
    }
}
