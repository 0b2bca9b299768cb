package com.peldatia.locker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Blurs a copy of a bitmap off the UI thread; the original is left as it is.
 */
public class BlurUtils {
    private static final int RADIUS = 8;

    public interface BlurListener {
        /**
         * Called on the UI thread.
         */
        void blurCompleted(Bitmap blurredBitmap);
    }

    public static void doBlur(Context context, final Bitmap original, final BlurListener listener) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap blurred = original.copy(Bitmap.Config.ARGB_8888, true);
                int width = blurred.getWidth();
                int height = blurred.getHeight();
                int[] pixels = new int[width * height];
                blurred.getPixels(pixels, 0, width, 0, 0, width, height);
                boxBlur(pixels, width, height, 1, width);
                boxBlur(pixels, height, width, width, 1);
                blurred.setPixels(pixels, 0, width, 0, 0, width, height);
                return blurred;
            }

            @Override
            protected void onPostExecute(Bitmap blurred) {
                listener.blurCompleted(blurred);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one axis: lines of
     * length pixels, step apart within a line and lineStep apart from line to line.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - RADIUS);
                int to = Math.min(length - 1, i + RADIUS);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    a += line[j] >>> 24;
                    r += (line[j] >> 16) & 0xff;
                    g += (line[j] >> 8) & 0xff;
                    b += line[j] & 0xff;
                }
                int n = to - from + 1;
                pixels[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
