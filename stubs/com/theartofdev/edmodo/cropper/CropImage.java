// Stand-in for android-image-cropper CropImage: starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String ASPECT_X = "aspectX", ASPECT_Y = "aspectY";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    // Guidelines and zoom only change how the crop window is shown; the stand-in shows none.
    public static final class ActivityBuilder {
        private int aspectX, aspectY;
        private CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            shape = cropShape;
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            return this;
        }

        private Intent intent(Context context) {
            boolean square = aspectX <= 0 && shape == CropImageView.CropShape.OVAL;
            return new Intent(context, CropImageActivity.class)
                    .putExtra(ASPECT_X, square ? 1 : aspectX).putExtra(ASPECT_Y, square ? 1 : aspectY);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(intent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri) {
            super(uri);
        }
    }
}
