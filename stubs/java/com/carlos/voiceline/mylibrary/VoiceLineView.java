/*
 * Stand-in for com.carlos.voiceline's VoiceLineView: a line across the view whose height follows
 * the last volume set.
 */
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
    }

    /**
     * Volume in dB, 0 (silence) to about 60 (loud).
     */
    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float half = Math.max(2f, Math.min(volume, 60) / 60f * middle);
        canvas.drawRect(0, middle - half, getWidth(), middle + half, paint);
    }
}
