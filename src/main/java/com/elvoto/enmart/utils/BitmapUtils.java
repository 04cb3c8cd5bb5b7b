package com.elvoto.enmart.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvoto.enmart.services.Constants;

import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the image at 1/BITMAP_SAMPLE_SIZE of its width and height, in RGB_565.
     */
    public static Bitmap createThumbnail(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Constants.BITMAP_SAMPLE_SIZE;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(inputStream, null, options);
    }
}
