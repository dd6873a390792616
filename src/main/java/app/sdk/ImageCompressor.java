/*
 * Re-encodes an image file as a JPEG at the given quality after decoding it at reduced resolution,
 * and returns the written path, or null if any step throws. The decode first reads only the image
 * bounds, picks a sample size from them, then decodes the pixels.
 */
package app.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressor {
    public static String saveCompressed(String srcPath, String dstPath, int quality) {
        Bitmap bitmap = decodeSampled(srcPath);
        File file = new File(dstPath);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdir();
            } else {
                file.delete();
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A decode failure leaves bitmap null, so compress throws inside the try and also ends
            // here with null.
            return null;
        }
        return file.getPath();
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outHeight and outWidth without allocating pixels; the second
        // decode applies the chosen inSampleSize.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calcInSampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // Downscale factor for images larger than 400 high or 240 wide.
    private static int calcInSampleSize(BitmapFactory.Options options) {
        int height = options.outHeight;
        int width = options.outWidth;
        // Example: 1000 high by 300 wide gives min(round(2.5)=3, round(1.25)=1) = 1, so the
        // smaller ratio wins.
        return (height > 400 || width > 240) ? (int) Math.min(Math.round(height / 400.0d), Math.round(width / 240.0d)) : 1;
    }
}
