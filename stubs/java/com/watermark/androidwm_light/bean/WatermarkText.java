/* Stand-in for AndroidWM-light (com.watermark.androidwm_light.bean.WatermarkText), not served by any registry:
   one text mark; positions are fractions of the image's width/height, size in sp, alpha 0-255. */
package com.watermark.androidwm_light.bean;

import android.graphics.Color;

public class WatermarkText {
    private final String text;
    private double positionX;
    private double positionY;
    private int textColor = Color.BLACK;
    private int textAlpha = 255;
    private double textSize = 20;
    private float shadowBlurRadius;
    private float shadowXOffset;
    private float shadowYOffset;
    private int shadowColor;

    public WatermarkText(String text) {
        this.text = text;
    }

    public WatermarkText setPositionX(double x) {
        this.positionX = x;
        return this;
    }

    public WatermarkText setPositionY(double y) {
        this.positionY = y;
        return this;
    }

    public WatermarkText setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public WatermarkText setTextShadow(float blurRadius, float shadowX, float shadowY, int color) {
        this.shadowBlurRadius = blurRadius;
        this.shadowXOffset = shadowX;
        this.shadowYOffset = shadowY;
        this.shadowColor = color;
        return this;
    }

    public WatermarkText setTextAlpha(int alpha) {
        this.textAlpha = alpha;
        return this;
    }

    public WatermarkText setTextSize(double size) {
        this.textSize = size;
        return this;
    }

    public String getText() {
        return text;
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public double getTextSize() {
        return textSize;
    }

    public float getTextShadowBlurRadius() {
        return shadowBlurRadius;
    }

    public float getTextShadowXOffset() {
        return shadowXOffset;
    }

    public float getTextShadowYOffset() {
        return shadowYOffset;
    }

    public int getTextShadowColor() {
        return shadowColor;
    }
}
