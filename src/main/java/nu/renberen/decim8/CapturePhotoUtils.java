package nu.renberen.decim8;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Photo file helpers for MainActivity: the camera's target file, loading a photo upright by its
 * EXIF orientation, and adding an image to the MediaStore.
 */
public class CapturePhotoUtils {

    /**
     * A new, uniquely named JPEG file in the public pictures folder on external storage.
     */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Decodes the file and turns it by its EXIF orientation (90, 180 or 270 degrees); a file with
     * no orientation comes back as decoded.
     */
    public static Bitmap fixRotationFromEXIF(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int steps = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                steps = 1;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                steps = 2;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                steps = 3;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (steps == 0) {
            return bitmap;
        }
        return ImageProcessing.rotateBitmapBy90(bitmap, steps);
    }

    /**
     * Adds the bitmap to the MediaStore's images as a PNG with the given title and description.
     * Returns the new entry's uri as a string, or null when the insert or the write fails.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = cr.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return url.toString();
        } catch (Exception e) {
            if (url != null) {
                cr.delete(url, null, null);
            }
            return null;
        }
    }
}
