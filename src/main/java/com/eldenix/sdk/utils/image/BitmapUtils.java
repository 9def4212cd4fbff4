package com.eldenix.sdk.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;

public class BitmapUtils {

    /**
     * Draws the view into a bitmap of its own size (at least 1x1) and hands it to the callback.
     */
    public static void convertViewToBitmap(Window window, View view, CacheResultCallback callback) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        callback.result(bitmap);
    }

    public interface CacheResultCallback {
        void result(Bitmap bitmap);
    }
}
