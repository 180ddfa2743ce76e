/* Stand-in for the Transferee image viewer (com.hitomi.tilibrary.loader.ImageLoader), not served by any registry:
   how the viewer puts one source url into its ImageView; UniversalImageLoader and GlideImageLoader implement it. */
package com.hitomi.tilibrary.loader;

import android.widget.ImageView;

public interface ImageLoader {
    /** Loads url ("file://...", a plain path or http(s)) into target; on failure shows errorPlaceHolder if not 0. */
    void loadSource(String url, ImageView target, int errorPlaceHolder);
}
