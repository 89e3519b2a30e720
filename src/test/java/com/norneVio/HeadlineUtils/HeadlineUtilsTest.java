/*
 * Checks the two custom views by laying them out at fixed sizes under Robolectric's native
 * graphics, where text measuring and drawing give real values.
 */
package com.norneVio.HeadlineUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadlineUtilsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void autoAdjustSizeTextViewShrinksLongTextToFit() {
        AutoAdjustSizeTextView view = new AutoAdjustSizeTextView(activity);
        view.setSingleLine();
        float size = view.getTextSize();
        // Laying out first gives the width of 300 that the fit triggered by setText measures
        // against. At width 0 the fit would do nothing.
        view.layout(0, 0, 300, 100);
        view.setText("A title far too long to fit on one line of three hundred pixels");
        assertTrue(view.getTextSize() < size);
        assertTrue(view.getPaint().measureText(view.getText().toString()) <= 300);
    }

    @Test
    public void roundImageViewLeavesTheCornersEmpty() {
        RoundImageView view = new RoundImageView(activity);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // (2, 2) is about 68 px from the centre (50, 50), outside the radius of 50, so it stays
        // transparent 0. The centre is red.
        assertEquals(0, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }
}
