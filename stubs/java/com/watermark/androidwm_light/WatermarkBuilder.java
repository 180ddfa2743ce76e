/* Stand-in for AndroidWM-light (com.watermark.androidwm_light.WatermarkBuilder and its Watermark), not served
   by any registry: draws each WatermarkText on a mutable copy of the bitmap with Canvas/Paint (x/y fractions of
   width/height give the text's top-left corner; size in sp; alpha; shadow). Tile mode repeats each text down
   the image. getWatermark().getOutputImage() returns the marked copy; the source bitmap is left untouched. */
package com.watermark.androidwm_light;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.watermark.androidwm_light.bean.WatermarkText;

import java.util.ArrayList;
import java.util.List;

public class WatermarkBuilder {
    private final Context context;
    private final Bitmap background;
    private final List<WatermarkText> texts = new ArrayList<>();
    private boolean tileMode;

    private WatermarkBuilder(Context context, Bitmap background) {
        this.context = context;
        this.background = background;
    }

    public static WatermarkBuilder create(Context context, Bitmap background) {
        return new WatermarkBuilder(context, background);
    }

    public WatermarkBuilder loadWatermarkTexts(List<WatermarkText> watermarkTexts) {
        if (watermarkTexts != null) {
            texts.addAll(watermarkTexts);
        }
        return this;
    }

    public WatermarkBuilder setTileMode(boolean tileMode) {
        this.tileMode = tileMode;
        return this;
    }

    public Watermark getWatermark() {
        return new Watermark(render());
    }

    private Bitmap render() {
        Bitmap.Config config = background.getConfig() != null ? background.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap out = background.copy(config, true);
        if (out == null) {
            out = background.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(out);
        int width = out.getWidth();
        int height = out.getHeight();
        float scaledDensity = context != null
                ? context.getResources().getDisplayMetrics().scaledDensity : 1f;
        for (WatermarkText t : texts) {
            if (t.getText() == null) {
                continue;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(t.getTextColor());
            paint.setAlpha(Math.max(0, Math.min(255, t.getTextAlpha())));
            paint.setTextSize((float) t.getTextSize() * scaledDensity);
            if (t.getTextShadowBlurRadius() > 0 || t.getTextShadowXOffset() != 0 || t.getTextShadowYOffset() != 0) {
                paint.setShadowLayer(t.getTextShadowBlurRadius(), t.getTextShadowXOffset(),
                        t.getTextShadowYOffset(), t.getTextShadowColor() != 0 ? t.getTextShadowColor() : Color.BLACK);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            float x = (float) (t.getPositionX() * width);
            float top = (float) (t.getPositionY() * height);
            float baseline = top - fm.ascent;
            canvas.drawText(t.getText(), x, baseline, paint);
            // In tile mode this stub repeats each text only downward, at the same x, every three
            // line heights below the first. AndroidWM-light instead fills the whole image with the
            // mark, repeated across as well as down.
            if (tileMode) {
                float step = Math.max(1f, (fm.descent - fm.ascent) * 3);
                for (float y = baseline + step; y < height; y += step) {
                    canvas.drawText(t.getText(), x, y, paint);
                }
            }
        }
        return out;
    }

    /** The result of a build: the marked image. */
    public static class Watermark {
        private final Bitmap outputImage;

        Watermark(Bitmap outputImage) {
            this.outputImage = outputImage;
        }

        public Bitmap getOutputImage() {
            return outputImage;
        }
    }
}
