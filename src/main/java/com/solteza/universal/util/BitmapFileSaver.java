package com.solteza.universal.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapFileSaver {

    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            // A path with no parent makes getParent() return null, so this throws. The exception
            // is caught and false is returned.
            File parentFile = new File(file.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Writes a JPEG at quality 100. A failed compression, or any exception while
                // opening or writing, returns false.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
