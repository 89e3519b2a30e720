/*
 * Checks NativeDialogView's load, show, click and close paths under Robolectric. Each listener
 * callback is recorded as a string in events, and each test compares the whole list, so both the
 * order and the count of callbacks matter. Every test gets a fresh activity and a new ad client,
 * which has ads for codes 901 and 902 but none for 999. Views are found by fixed child indexes
 * inside the dialog's content, and pictures are waited for by polling the main looper.
 */
package com.norneVio.HeadlineNativeAD;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneVio.ADAgents.HeadlineAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogViewTest {
    private final List<String> events = new ArrayList<>();
    private final NativeDialogView.DialogADListener listener = new NativeDialogView.DialogADListener() {
        public void onADLoaded(NativeDialogView dialogView) {
            events.add("loaded");
        }

        public void onADPresent(NativeDialogView dialogView) {
            events.add("present");
        }

        public void onADError(NativeDialogView dialogView, int reasonId, String msg) {
            events.add("error " + reasonId + ": " + msg);
        }

        public void onADClicked(NativeDialogView dialogView) {
            events.add("clicked");
        }

        public void onADClosed(NativeDialogView dialogView) {
            events.add("closed");
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // A new client before each test undoes loadErrors, which sets the static client to null.
        HeadlineAgent.init(activity);
    }

    private NativeDialogView load(String code) {
        NativeDialogView dialog = new NativeDialogView(activity, "placement", code);
        // The test client reports synchronously, so the load callbacks have already been recorded
        // when this returns.
        dialog.loadInProcess(listener);
        return dialog;
    }

    /** Shows the ad and idles the main looper until AQuery and NormalLoadPictrue have handed over both pictures. */
    private NativeDialogView show(String code) throws InterruptedException {
        NativeDialogView dialog = load(code);
        dialog.showAD();
        // Polls up to 200 times at 50 ms and returns even without the pictures, so the callers'
        // own checks report a picture that never came.
        for (int i = 0; i < 200 && (icon(dialog).getDrawable() == null || picture(dialog).getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return dialog;
    }

    /** The frame's first child: title row (icon, bold line), title strip, picture area. */
    private static ViewGroup container(NativeDialogView dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static TextView boldLine(NativeDialogView dialog) {
        return (TextView) ((ViewGroup) container(dialog).getChildAt(0)).getChildAt(1);
    }

    private static ImageView icon(NativeDialogView dialog) {
        return (ImageView) ((ViewGroup) container(dialog).getChildAt(0)).getChildAt(0);
    }

    private static ImageView picture(NativeDialogView dialog) {
        return (ImageView) ((ViewGroup) container(dialog).getChildAt(2)).getChildAt(0);
    }

    @Test
    public void loadKeepsTheAd() {
        NativeDialogView dialog = load("901");
        assertEquals(List.of("loaded"), events);
        assertTrue(dialog.isReady());
    }

    @Test
    public void loadErrors() {
        NativeDialogView unknown = load("999");
        assertEquals(1, events.size());
        // The client reports 40006 here, but the listener receives reason 0, and the message must
        // contain the code id.
        assertTrue(events.get(0), events.get(0).matches("error 0: .*999.*"));
        assertFalse(unknown.isReady());

        events.clear();
        // With no client the load reports nothing at all. The test then feeds an empty list
        // straight into the dialog's AdListener to reach the ad-is-null error, whose message
        // begins and ends with a space.
        HeadlineAgent.mTTAdNative = null;
        NativeDialogView noClient = load("901");
        assertEquals(List.of(), events);
        noClient.new AdListener().onFeedAdLoad(Collections.emptyList());
        assertEquals(List.of("error 0:  on FeedAdLoaded: ad is null! "), events);
        assertFalse(noClient.isReady());
    }

    @Test
    public void showBuildsTheAd() throws InterruptedException {
        NativeDialogView dialog = show("901");
        assertEquals(List.of("loaded", "present"), events);
        assertTrue(dialog.isShowing());
        // For 901 the bold line holds nine characters followed by two dots, while 902 gives "Read
        // more".
        assertEquals("Free towe..", boldLine(dialog).getText().toString());
        assertEquals("Castle Rush: build and defend your towers", ((TextView) container(dialog).getChildAt(1)).getText().toString());
        assertNotNull(icon(dialog).getDrawable());
        ImageView picture = picture(dialog);
        // The bitmap is 600 px wide, but the layout params are 864 × 576, a 3:2 box. So the
        // displayed size comes from the dialog, not from the picture.
        assertEquals(600, picture.getDrawable().getIntrinsicWidth());
        assertEquals(864, picture.getLayoutParams().width);
        assertEquals(576, picture.getLayoutParams().height);

        assertEquals("Read more", boldLine(show("902")).getText().toString());
    }

    @Test
    public void adClickReportsClickThenClose() throws InterruptedException {
        NativeDialogView dialog = show("901");
        // Per the expected list, a click on the container is reported as clicked and then closed,
        // and it dismisses the dialog.
        container(dialog).performClick();
        // Idling runs whatever the click posted to the main looper before the checks.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("loaded", "present", "clicked", "closed"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeButtonAndCancleADClose() throws InterruptedException {
        NativeDialogView dialog = show("901");
        ViewGroup frame = (ViewGroup) container(dialog).getParent();
        // The frame's second child acts as the close button. It reports closed without clicked.
        frame.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("loaded", "present", "closed"), events);
        assertFalse(dialog.isShowing());

        events.clear();
        // cancleAD on a shown dialog gives the same callbacks as the close button.
        show("902").cancleAD();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("loaded", "present", "closed"), events);
    }
}
