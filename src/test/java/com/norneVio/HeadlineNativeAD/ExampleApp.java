/*
 * Runs the library end to end under Robolectric. It sets up the ad client, loads the ad for code
 * id 901 and shows it from the load callback. It then waits until both pictures have arrived and
 * renders the dialog's window into a PNG under target. The callbacks only print and nothing is
 * asserted, so the run's output is the console lines and the image file.
 */
package com.norneVio.HeadlineNativeAD;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norneVio.ADAgents.HeadlineAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's example: the host app's part, with Robolectric as the Android host. It shows the
 * stand-in's ad for code id 901 and draws the dialog into target/example-dialog.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleApp {

    @Test
    public void showAd() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // This must run before the dialog loads, because the dialog takes its ad client from
        // HeadlineAgent.mTTAdNative.
        HeadlineAgent.init(activity);
        NativeDialogView dialog = new NativeDialogView(activity, "example-placement", "901");
        // The test client calls back before loadInProcess returns, so showAD runs inside this
        // call.
        dialog.loadInProcess(new NativeDialogView.DialogADListener() {
            public void onADLoaded(NativeDialogView dialogView) {
                System.out.println("onADLoaded");
                dialogView.showAD();
            }

            public void onADPresent(NativeDialogView dialogView) {
                System.out.println("onADPresent");
            }

            public void onADError(NativeDialogView dialogView, int reasonId, String msg) {
                System.out.println("onADError " + reasonId + ": " + msg);
            }

            public void onADClicked(NativeDialogView dialogView) {
                System.out.println("onADClicked");
            }

            public void onADClosed(NativeDialogView dialogView) {
                System.out.println("onADClosed");
            }
        });
        // The ad's container: its title row holds the icon, its last child the picture.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The content's first child is the dialog's frame, and the frame's first child is the ad
        // container. These child indexes must change with any change to NativeDialogView's layout.
        ViewGroup container = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ImageView icon = (ImageView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        ImageView picture = (ImageView) ((ViewGroup) container.getChildAt(2)).getChildAt(0);
        // The pictures reach the views through the main looper, which Robolectric runs only when
        // idled. This loop polls up to 200 times at 50 ms, about ten seconds, and goes on even if
        // a picture never arrives.
        for (int i = 0; i < 200 && (icon.getDrawable() == null || picture.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // The decor view has the size the shown dialog laid out. Native graphics mode makes this
        // draw produce real pixels.
        View window = dialog.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/example-dialog.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The shown ad is drawn in " + file);
    }
}
