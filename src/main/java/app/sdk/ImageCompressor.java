package app.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressor {
    public static String saveCompressed(String str, String str2, int i) {
        Bitmap bitmapDecodeSampled = decodeSampled(str);
        File file = new File(str2);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdir();
            } else {
                file.delete();
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                bitmapDecodeSampled.compress(Bitmap.CompressFormat.JPEG, i, fileOutputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    private static Bitmap decodeSampled(String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        options.inSampleSize = calcInSampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(str, options);
    }

    // Downscale factor for images larger than 400 high or 240 wide.
    private static int calcInSampleSize(BitmapFactory.Options options) {
        int i = options.outHeight;
        int i2 = options.outWidth;
        return (i > 400 || i2 > 240) ? (int) Math.min(Math.round(i / 400.0d), Math.round(i2 / 240.0d)) : 1;
    }
}
