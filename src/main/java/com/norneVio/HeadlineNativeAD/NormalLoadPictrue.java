package com.norneVio.HeadlineNativeAD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NormalLoadPictrue {

    /**
     * Fetches and decodes the picture off the main thread, then hands it to the listener on the
     * main thread. A failed fetch is logged and the listener is not called.
     */
    public void getPicture(final String url, final PicLoadListener listener) {
        // One new thread per call, never cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream is = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // decodeStream gives null for undecodable bytes; throwing routes that into the
                    // log-only catch.
                    if (bitmap == null) {
                        throw new IOException("not a picture");
                    }
                    // Runs on the main looper, so the listener may touch views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoaded(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.d("HeadlineNativeAgent", "getPicture failed: " + url, e);
                }
            }
        }).start();
    }

    public interface PicLoadListener {
        void onLoaded(Bitmap mBitmap);
    }
}
