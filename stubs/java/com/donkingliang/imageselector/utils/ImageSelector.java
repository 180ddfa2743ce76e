/* Stand-in for ImageSelector (com.donkingliang.imageselector.utils.ImageSelector), not served by any registry:
   builder().onlyTakePhoto/useCamera/setSingle/canPreview...start(activity, requestCode) starts
   com.donkingliang.imageselector.ImageSelectorActivity for result, which takes a photo (or lets the user pick
   from the gallery), copies it to a file of the app and answers with
   getStringArrayListExtra(SELECT_RESULT) = the file paths. That activity must be declared in the app's manifest
   (the vendor's aar brought its own manifest entry); if it is not, start() falls back to the bare camera /
   gallery intent, whose result carries no SELECT_RESULT. */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.donkingliang.imageselector.ImageSelectorActivity;

public final class ImageSelector {
    public static final String SELECT_RESULT = "select_result";

    private ImageSelector() {
    }

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static final class ImageSelectorBuilder {
        private boolean onlyTakePhoto;
        private boolean useCamera = true;
        private boolean single;
        private boolean canPreview = true;

        private ImageSelectorBuilder() {
        }

        public ImageSelectorBuilder onlyTakePhoto(boolean onlyTakePhoto) {
            this.onlyTakePhoto = onlyTakePhoto;
            return this;
        }

        public ImageSelectorBuilder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public ImageSelectorBuilder canPreview(boolean canPreview) {
            this.canPreview = canPreview;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class)
                    .putExtra(ImageSelectorActivity.EXTRA_ONLY_TAKE_PHOTO, onlyTakePhoto)
                    .putExtra(ImageSelectorActivity.EXTRA_USE_CAMERA, useCamera)
                    .putExtra(ImageSelectorActivity.EXTRA_SINGLE, single)
                    .putExtra(ImageSelectorActivity.EXTRA_CAN_PREVIEW, canPreview);
            boolean declared;
            try {
                activity.getPackageManager().getActivityInfo(
                        new ComponentName(activity, ImageSelectorActivity.class), 0);
                declared = true;
            } catch (Exception e) {
                declared = false;
            }
            // Only this stub checks the manifest and falls back to the bare camera or gallery
            // intent; the library always starts its own selector activity, whose result carries
            // SELECT_RESULT.
            if (!declared) {
                Log.w("ImageSelector", ImageSelectorActivity.class.getName()
                        + " is not declared in the manifest: starting the bare camera/gallery intent");
                intent = onlyTakePhoto ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
