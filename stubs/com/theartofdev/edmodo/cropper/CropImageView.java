// Stand-in for android-image-cropper CropImageView: shows an image and crops it (whole image, or a centred square for OVAL).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    private CropShape shape = CropShape.RECTANGLE;
    private OnCropImageCompleteListener listener;
    private Bitmap cropped;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropShape(CropShape cropShape) {
        shape = cropShape;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener l) {
        listener = l;
    }

    // With no crop handles, the crop is made once the image has loaded and reported to the listener.
    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            try {
                final Bitmap image = load(getContext(), uri);
                post(() -> {
                    setImageBitmap(image);
                    cropped = shape == CropShape.OVAL ? crop(image, 1, 1) : image;
                    if (listener != null) listener.onCropImageComplete(this, new CropResult(null));
                });
            } catch (IOException e) {
                Log.w("CropImageView", e);
            }
        }).start();
    }

    // Writes the crop; it does not report again, since the caller saves from inside the listener.
    public void saveCroppedImageAsync(final Uri uri) {
        final Bitmap image = cropped;
        new Thread(() -> {
            try {
                save(getContext(), image, uri);
            } catch (IOException e) {
                Log.w("CropImageView", e);
            }
        }).start();
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme());
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options o) throws IOException {
        if (isFile(uri)) return BitmapFactory.decodeFile(uri.getPath(), o);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }

    static Bitmap load(Context context, Uri uri) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(context, uri, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048) o.inSampleSize *= 2;
        Bitmap image = decode(context, uri, o);
        if (image == null) throw new IOException("cannot decode " + uri);
        return image;
    }

    // The largest centred part of the image with the ratio x:y (the whole image when there is none).
    static Bitmap crop(Bitmap image, int x, int y) {
        if (x <= 0 || y <= 0) return image;
        int w = image.getWidth(), h = image.getHeight();
        int cw = Math.max(1, Math.min(w, h * x / y)), ch = Math.max(1, Math.min(h, cw * y / x));
        return Bitmap.createBitmap(image, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    static void save(Context context, Bitmap image, Uri uri) throws IOException {
        try (OutputStream out = isFile(uri) ? new FileOutputStream(uri.getPath()) : context.getContentResolver().openOutputStream(uri)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
