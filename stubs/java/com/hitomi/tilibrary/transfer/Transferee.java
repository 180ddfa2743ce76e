/* Stand-in for the Transferee image viewer (com.hitomi.tilibrary.transfer.Transferee), not served by any registry:
   show() opens a full-screen Dialog with one ImageView showing the configured image (loaded by the configured
   ImageLoader, or decoded with BitmapFactory for file paths / "file://" urls when none is set) and the index text;
   a tap on the image moves to the next one, back closes. destroy() dismisses the dialog. */
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Transferee {
    private final Context context;
    private TransferConfig config;
    private Dialog dialog;
    private ImageView imageView;
    private TextView indexView;
    private int index;

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        if (config == null) {
            throw new IllegalStateException("Transferee.apply(config) must be called before show()");
        }
        List<String> urls = config.getSourceUrlList();
        if (urls.isEmpty()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        index = Math.max(0, Math.min(config.getNowThumbnailIndex(), urls.size() - 1));

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = 48;
        root.addView(indexView, lp);
        // A tap here steps to the next image and closes the dialog only when there is one image.
        // In Transferee, images are swiped between and a tap closes the viewer.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = config.getSourceUrlList();
                if (list.size() > 1) {
                    index = (index + 1) % list.size();
                    showCurrent();
                } else {
                    destroy();
                }
            }
        });

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        showCurrent();
        dialog.show();
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showCurrent() {
        List<String> urls = config.getSourceUrlList();
        String url = urls.get(index);
        if (config.getIndexIndicator() != null) {
            indexView.setText(config.getIndexIndicator().indexText(index, urls.size()));
            indexView.setVisibility(View.VISIBLE);
        } else {
            indexView.setVisibility(View.GONE);
        }
        if (config.getImageLoader() != null) {
            config.getImageLoader().loadSource(url, imageView, config.getErrorPlaceHolder());
            return;
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (config.getErrorPlaceHolder() != 0) {
            imageView.setImageResource(config.getErrorPlaceHolder());
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
