/* Stand-in for Transferee's Glide loader module (com.vansz.glideimageloader.GlideImageLoader), not served by any
   registry: a Transferee ImageLoader that loads with the real Glide (a dependency of the app). */
package com.vansz.glideimageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.hitomi.tilibrary.loader.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    private final Context context;

    private GlideImageLoader(Context context) {
        this.context = context;
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    @Override
    public void loadSource(String url, ImageView target, int errorPlaceHolder) {
        RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(context).load(url);
        if (errorPlaceHolder != 0) {
            request = request.error(errorPlaceHolder);
        }
        request.into(target);
    }
}
