/* Stand-in for Transferee's Universal-Image-Loader module (com.vansz.universalimageloader.UniversalImageLoader),
   not served by any registry: a Transferee ImageLoader that decodes local files (plain paths, "file://" urls)
   with BitmapFactory and fetches http(s) urls with HttpURLConnection, off the main thread, scaled down to at
   most about 2048 px, then sets the bitmap on the main thread (or the error image). */
package com.vansz.universalimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.hitomi.tilibrary.loader.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UniversalImageLoader implements ImageLoader {
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final int MAX_SIDE = 2048;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UniversalImageLoader(Context context) {
        this.context = context;
    }

    public static UniversalImageLoader with(Context context) {
        return new UniversalImageLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    @Override
    public void loadSource(final String url, final ImageView target, final int errorPlaceHolder) {
        target.setTag(url);
        IO.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(target.getTag())) {
                            return; // the viewer moved on to another image
                        }
                        if (bitmap != null) {
                            target.setImageBitmap(bitmap);
                        } else if (errorPlaceHolder != 0) {
                            target.setImageResource(errorPlaceHolder);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) {
        try {
            byte[] data;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    data = out.toByteArray();
                } finally {
                    c.disconnect();
                }
                return decodeScaled(data, null);
            }
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            return decodeScaled(null, path);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decodeScaled(byte[] data, String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        if (data != null) {
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
        } else {
            BitmapFactory.decodeFile(path, o);
        }
        int sample = 1;
        while (o.outWidth / sample > MAX_SIDE || o.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, o) : BitmapFactory.decodeFile(path, o);
    }
}
