/* Stand-in for ImageSelector's picker screen (com.donkingliang.imageselector.ImageSelectorActivity), not served by
   any registry. A window-less activity: it asks the camera app (ACTION_IMAGE_CAPTURE, output into a MediaStore
   entry it creates) or, unless onlyTakePhoto, the gallery (ACTION_GET_CONTENT, with the camera offered too when
   useCamera) for a picture, copies the result into a JPEG file under the app's external (else internal) files
   "Pictures" folder, and finishes with RESULT_OK and ImageSelector.SELECT_RESULT = the file paths; on cancel or
   failure it finishes with RESULT_CANCELED and no data. Needs a manifest entry, e.g.
   <activity android:name="com.donkingliang.imageselector.ImageSelectorActivity"
             android:theme="@android:style/Theme.Translucent.NoTitleBar" /> */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * onCreate sends its one request only on a fresh start; after recreation it just restores
 * cameraUri, as that request is still pending. onActivityResult copies what came back, deletes the
 * MediaStore entry and finishes.
 */
public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_ONLY_TAKE_PHOTO = "only_take_photo";
    public static final String EXTRA_USE_CAMERA = "use_camera";
    public static final String EXTRA_SINGLE = "single";
    /**
     * No code here reads this extra: unlike the library's own screen, which can preview the chosen
     * images, the picking is left to the camera or gallery app.
     */
    public static final String EXTRA_CAN_PREVIEW = "can_preview";

    private static final String TAG = "ImageSelector";
    private static final String STATE_CAMERA_URI = "camera_uri";
    private static final int REQUEST_PICK = 1;

    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return; // the request is already out
        }
        Intent in = getIntent();
        boolean onlyTakePhoto = in.getBooleanExtra(EXTRA_ONLY_TAKE_PHOTO, false);
        boolean useCamera = in.getBooleanExtra(EXTRA_USE_CAMERA, true);
        boolean single = in.getBooleanExtra(EXTRA_SINGLE, false);

        Intent camera = null;
        if (onlyTakePhoto || useCamera) {
            camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraUri = newCameraUri();
            if (cameraUri != null) {
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        Intent request;
        if (onlyTakePhoto) {
            request = camera;
        } else {
            // The library's own grid enforces a single choice; here EXTRA_ALLOW_MULTIPLE only asks
            // the gallery app, which may ignore it, and collect() copies every item of the
            // ClipData it gets.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
            request = Intent.createChooser(pick, null);
            if (camera != null) {
                request.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        }
        try {
            startActivityForResult(request, REQUEST_PICK);
        } catch (RuntimeException e) {
            Log.e(TAG, "no camera/gallery app to answer " + request, e);
            dropCameraUri();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            try {
                collect(data, paths);
            } catch (Exception e) {
                Log.e(TAG, "could not save the picture", e);
            }
        }
        dropCameraUri();
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
        }
        finish();
    }

    private void collect(Intent data, ArrayList<String> paths) throws Exception {
        ClipData clip = data != null ? data.getClipData() : null;
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    paths.add(copy(uri));
                }
            }
            return;
        }
        Uri picked = data != null ? data.getData() : null;
        if (picked != null && !picked.equals(cameraUri)) {
            paths.add(copy(picked));
            return;
        }
        if (cameraUri != null && hasContent(cameraUri)) {
            paths.add(copy(cameraUri));
            return;
        }
        // Last resort when no MediaStore entry was made or filled: the camera's "data" extra is
        // only a small bitmap, so the saved JPEG is a low-resolution picture rather than the full
        // photo.
        Object thumbnail = data != null && data.getExtras() != null ? data.getExtras().get("data") : null;
        if (thumbnail instanceof Bitmap) {
            File out = newFile();
            try (OutputStream os = new FileOutputStream(out)) {
                ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 95, os);
            }
            paths.add(out.getAbsolutePath());
        }
    }

    private boolean hasContent(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in != null && in.read() != -1;
        } catch (Exception e) {
            return false;
        }
    }

    private String copy(Uri uri) throws Exception {
        File out = newFile();
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new java.io.IOException("cannot read " + uri);
            }
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return out.getAbsolutePath();
    }

    private File newFile() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            dir = getFilesDir();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File f = new File(dir, "IMG_" + stamp + ".jpg");
        for (int i = 1; f.exists(); i++) {
            f = new File(dir, "IMG_" + stamp + "_" + i + ".jpg");
        }
        return f;
    }

    private Uri newCameraUri() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.w(TAG, "no MediaStore entry for the photo; the camera's thumbnail will be used", e);
            return null;
        }
    }

    /** The MediaStore entry was only a place for the camera to write to: the app keeps its own copy. */
    private void dropCameraUri() {
        if (cameraUri != null) {
            try {
                getContentResolver().delete(cameraUri, null, null);
            } catch (Exception ignored) {
                // already gone
            }
            cameraUri = null;
        }
    }
}
