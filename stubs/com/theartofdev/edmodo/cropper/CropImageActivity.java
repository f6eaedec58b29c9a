// Stand-in for android-image-cropper CropImageActivity: picks an image and returns a cropped copy from the cache.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        if (state == null) startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final int x = getIntent().getIntExtra(CropImage.ASPECT_X, 0), y = getIntent().getIntExtra(CropImage.ASPECT_Y, 0);
        new Thread(() -> {
            Intent out = new Intent();
            int code = RESULT_OK;
            try {
                Uri copy = Uri.fromFile(new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
                CropImageView.save(this, CropImageView.crop(CropImageView.load(this, data.getData()), x, y), copy);
                out.setData(copy);
            } catch (Exception e) {
                code = CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
            }
            final int result = code;
            runOnUiThread(() -> {
                setResult(result, out);
                finish();
            });
        }).start();
    }
}
