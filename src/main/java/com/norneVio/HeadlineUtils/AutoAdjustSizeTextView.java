/*
 * Keeps a single-line text inside the view's width by lowering the text size one pixel at a time
 * until the text measures no wider than the width minus the left and right padding. Both a text
 * change and a width change run the fit.
 */
package com.norneVio.HeadlineUtils;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/** A single-line TextView that lowers its text size until the text fits its width. */
public class AutoAdjustSizeTextView extends TextView {

    public AutoAdjustSizeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int width) {
        // Before the first layout the width is 0, so there is no room and the fit waits for
        // onSizeChanged to pass the real width.
        int room = width - getPaddingLeft() - getPaddingRight();
        if (room <= 0) {
            return;
        }
        String text = getText().toString();
        // Measuring with a copy leaves the view's paint alone until the final size is known. The
        // loop stops at 1 px even if the text still overflows.
        Paint paint = new Paint(getPaint());
        float size = getTextSize();
        while (size > 1 && paint.measureText(text) > room) {
            size--;
            paint.setTextSize(size);
        }
        // The size is never raised again, so shorter text set later keeps the smaller size.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
