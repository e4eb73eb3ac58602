/*
 * A Button that, once setStrokeView is called, draws its text twice: first as a black outline,
 * then filled in its own colours on top. The text colour changes made inside onDraw would normally
 * request another draw, so onDraw raises mDrawingStroke and the invalidate override ignores
 * requests while the flag is set.
 */
package com.brabenex.jfcc.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
    /**
     * Set only by setStrokeView; nothing here turns it off again.
     */
    private boolean mStrokeView = false;
    private boolean mDrawingStroke = false;

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // draws the text with an outline stroke around it
    public void setStrokeView() {
        mStrokeView = true;
        invalidate();
    }

    @Override
    public void invalidate() {
        // the colour swaps in onDraw must not ask for another draw
        if (!mDrawingStroke)
            super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStrokeView) {
            mDrawingStroke = true;
            ColorStateList textColors = getTextColors();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            // The outline width follows the text size, so 24px text gets a 3px stroke.
            paint.setStrokeWidth(getTextSize() / 8f);
            setTextColor(Color.BLACK);
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            // The saved ColorStateList is restored rather than a single colour, so pressed and
            // disabled colours still apply.
            setTextColor(textColors);
            mDrawingStroke = false;
        }
        // When stroking is on, this second pass paints the filled text over the outline; otherwise
        // it is the only pass.
        super.onDraw(canvas);
    }
}
