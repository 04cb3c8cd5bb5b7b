package com.elvoto.enmart.compressor;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FileUtil {

    /**
     * Writes the bitmap as a JPEG to a new file in the app's cache folder and returns that file.
     */
    public static File bitmapToFile(Context context, Bitmap bitmap) {
        try {
            File file = File.createTempFile("IMG_", ".jpg", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
