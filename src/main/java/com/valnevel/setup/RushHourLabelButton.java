package com.valnevel.setup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An image button that writes its content description over its image and darkens
 * while pressed: the buttons' stand-in art is a plain shape with no word of its own.
 */
public class RushHourLabelButton extends ImageButton {

    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float mfTextSize;

    public RushHourLabelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mfTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on press and release, so the dark overlay follows the pressed state.
        invalidate(); // the pressed look
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) {
            canvas.drawColor(0x60000000);
        }
        // 14sp, smaller where the word is wider than the button
        String word = String.valueOf(getContentDescription());
        mPaint.setTextSize(mfTextSize);
        // The size is reset first so measureText measures at 14sp. A word twice the button's width
        // gets 14sp × 0.45. An empty word measures 0, which gives infinity, so min keeps 14sp.
        mPaint.setTextSize(Math.min(mfTextSize, mfTextSize * 0.9f * getWidth() / mPaint.measureText(word)));
        // ascent is negative, so this baseline centres the text's height vertically.
        canvas.drawText(word, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
