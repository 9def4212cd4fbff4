package com.eldenix.sdk.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's private files folder, and saved pictures.
 */
public class FileUtils {

    /** The caller's context; the shared pictures folder needs none. */
    public FileUtils(Context context) {
    }

    /**
     * The whole text of the named file in activity.getFilesDir(), or "" when there is no such file.
     */
    public static String readFile(Activity activity, String name) throws IOException {
        FileInputStream in;
        try {
            in = activity.openFileInput(name);
        } catch (FileNotFoundException e) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the named file in activity.getFilesDir() with the text.
     */
    public static void saveFile(Activity activity, String name, String text) throws IOException {
        FileOutputStream out = activity.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Saves the bitmap as name + ".jpg" in the shared pictures folder and returns the file's
     * absolute path, or "" when it can't be written (no storage permission, no external storage).
     */
    public String saveBitmap(String name, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return "";
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
