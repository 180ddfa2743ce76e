/* Stand-in for the Transferee image viewer (com.hitomi.tilibrary.transfer.TransferConfig), not served by any
   registry: what to show (source urls, start index) and how (error image, indicators, loader). */
package com.hitomi.tilibrary.transfer;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.style.IIndexIndicator;
import com.hitomi.tilibrary.style.IProgressIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransferConfig {
    private final int nowThumbnailIndex;
    private final List<String> sourceUrlList;
    private final int errorPlaceHolder;
    private final IProgressIndicator progressIndicator;
    private final IIndexIndicator indexIndicator;
    private final ImageLoader imageLoader;

    private TransferConfig(Builder b) {
        this.nowThumbnailIndex = b.nowThumbnailIndex;
        this.sourceUrlList = Collections.unmodifiableList(new ArrayList<>(b.sourceUrlList));
        this.errorPlaceHolder = b.errorPlaceHolder;
        this.progressIndicator = b.progressIndicator;
        this.indexIndicator = b.indexIndicator;
        this.imageLoader = b.imageLoader;
    }

    public static Builder build() {
        return new Builder();
    }

    public int getNowThumbnailIndex() {
        return nowThumbnailIndex;
    }

    public List<String> getSourceUrlList() {
        return sourceUrlList;
    }

    public int getErrorPlaceHolder() {
        return errorPlaceHolder;
    }

    public IProgressIndicator getProgressIndicator() {
        return progressIndicator;
    }

    public IIndexIndicator getIndexIndicator() {
        return indexIndicator;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static class Builder {
        private int nowThumbnailIndex;
        private List<String> sourceUrlList = new ArrayList<>();
        private int errorPlaceHolder;
        private IProgressIndicator progressIndicator;
        private IIndexIndicator indexIndicator;
        private ImageLoader imageLoader;

        public Builder setNowThumbnailIndex(int index) {
            this.nowThumbnailIndex = index;
            return this;
        }

        public Builder setSourceUrlList(List<String> urls) {
            this.sourceUrlList = urls != null ? new ArrayList<>(urls) : new ArrayList<String>();
            return this;
        }

        public Builder setErrorPlaceHolder(int resId) {
            this.errorPlaceHolder = resId;
            return this;
        }

        public Builder setProgressIndicator(IProgressIndicator indicator) {
            this.progressIndicator = indicator;
            return this;
        }

        public Builder setIndexIndicator(IIndexIndicator indicator) {
            this.indexIndicator = indicator;
            return this;
        }

        public Builder setImageLoader(ImageLoader loader) {
            this.imageLoader = loader;
            return this;
        }

        public TransferConfig create() {
            return new TransferConfig(this);
        }
    }
}
