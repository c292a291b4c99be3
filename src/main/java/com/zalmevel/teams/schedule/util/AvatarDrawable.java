/*
 * Draws a text avatar: a coloured circle, or a full-canvas fill, with up to two characters of a
 * name centred on it. The colour comes from a fixed six-colour palette. It is picked by hashing
 * the space-free text with Md5, turning the last eight hash characters into a number and taking it
 * modulo the palette size, so equal texts get equal colours. The constructor and setText set both
 * the text and the colour. draw relies on the bounds and text size that onBoundsChange stores when
 * the bounds are set.
 */
package com.zalmevel.teams.schedule.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalmevel.teams.schedule.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AvatarDrawable extends Drawable {
    private Paint mPaint;
    private String mDrawText;
    private boolean mNeedCircle = true;
    private static String[] COLORS = new String[]{"#1FB4F4", "#86CD48", "#EF5E4D", "#FEA057", "#00CEA0", "#FBCD52"};
    private final Rect mBounds = new Rect();
    @ColorInt
    private int mTextColor = Color.WHITE;
    @ColorInt
    private int mBackgroundColor;
    private Context mContext;

    public AvatarDrawable(Context context, String drawText) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContext = context;
        // Empty or null text falls back to the unknown-user string resource. Other text has every
        // space removed before it is drawn and used for the colour.
        if (TextUtils.isEmpty(drawText)) {
            mDrawText = mContext.getResources().getString(R.string.sch_user_unknown);
        } else {
            mDrawText = drawText.replace(" ", "");
        }
        mBackgroundColor = Color.parseColor(getColorBYText(getAsciiNumber(mDrawText)));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mTextColor);
    }

    public AvatarDrawable(Context context, String drawText, boolean needCircle) {
        this(context, drawText);
        // This runs after the delegated constructor, so it overrides the default of true. False
        // makes draw fill the whole canvas instead of a circle.
        mNeedCircle = needCircle;
    }

    public void setText(String drawText) {
        if (TextUtils.isEmpty(drawText))
            mDrawText = mContext.getResources().getString(R.string.sch_user_unknown);
        else
            mDrawText = drawText.replace(" ", "");
        // The background color is derived again from the new text.
        mBackgroundColor = Color.parseColor(getColorBYText(getAsciiNumber(mDrawText)));
        invalidateSelf();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the circle leaves the corners of the bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mNeedCircle) {
            // The one paint is switched to the background colour for the shape and back to the
            // text colour below, so these two setColor calls must stay in this order.
            mPaint.setColor(mBackgroundColor);
            canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), Math.min(mBounds.width(), mBounds.height()) / 2,
                    mPaint);

        } else {
            canvas.drawColor(mBackgroundColor);
        }

        mPaint.setColor(mTextColor);
        // Subtracting half of descent plus ascent (ascent is negative) centres the glyphs
        // vertically. For example, ascent -30 and descent 8 put the baseline 11 pixels below the
        // centre.
        canvas.drawText(getTwoCharStr(mDrawText), mBounds.centerX(), mBounds.centerY() - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        mBounds.set(bounds);
        // Text size is one third of the shorter side less half a pixel, so a 96 by 96 avatar uses
        // 31.5.
        mPaint.setTextSize(Math.min(mBounds.width(), mBounds.height()) / 3 - 0.5f);
    }

    private static String getColorBYText(double text) {

        // Example: 9710 % 6 = 2 picks the third colour. The -1 returned for empty text or a failed
        // hash gives index -1, which falls to the first colour.
        int index = (int) (text % COLORS.length);
        if (index < 0) {
            return COLORS[0];
        }
        if (index >= COLORS.length) {
            return COLORS[COLORS.length - 1];
        }
        return COLORS[index];
    }

    private static double getAsciiNumber(String content) {
        if (TextUtils.isEmpty(content)) {
            return -1;
        }
        String md5Content = "";
        try {
            md5Content = Md5.encodeByMd5(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //MD5计算失败
        if (TextUtils.isEmpty(md5Content)) {
            return -1;
        }

        // Only the last eight characters of the hash feed the number.
        if (md5Content.length() > 8) {
            md5Content = md5Content.substring(md5Content.length() - 8, md5Content.length());
        }
        return Double.valueOf(parseAscii(md5Content));
    }

    private static String parseAscii(String content) {
        char[] strArr = content.toCharArray();
        StringBuilder asciiNumBuilder = new StringBuilder();

        // Digits are kept as they are and every other character is replaced by its char code, so
        // "a1" becomes "971".
        for (char str : strArr) {
            if (Character.isDigit(str)) {
                asciiNumBuilder.append(str);
            } else {
                asciiNumBuilder.append((int) str);
            }
        }
        return asciiNumBuilder.toString();
    }

    private static String getTwoCharStr(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        String drawText = "";
        // Text with any character in the U+4E00 to U+9FA5 range shows its last two characters.
        // Other text shows its first two, so "Alice" gives "Al".
        if (isHasChinese(content)) {
            if (content.length() > 2) {
                drawText = content.substring(content.length() - 2, content.length());
            } else
                drawText = content;
        } else {
            if (content.length() > 2) {
                drawText = content.substring(0, 2);
            } else
                drawText = content;
        }
        return drawText;
    }

    private static boolean isHasChinese(final String str) {
        if (TextUtils.isEmpty(str))
            return false;
        boolean hasChinese = false;
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        hasChinese = m.find();
        return hasChinese;
    }
}
