/*
 * A Glide bitmap transformation that cuts out a rectangle given as fractions of the source
 * bitmap's width and height. It identifies itself to Glide's caches through a key built from those
 * four fractions.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;

/**
 * Crop the bitmap by given ratios, (all X,Y,W,H ratios are in the range 0 to 1)
 */
public class GlideCropRatioTransformation extends BitmapTransformation {
    private float cropXRatio;
    private float cropYRatio;
    private float cropWidthRatio;
    private float cropHeightRatio;

    public GlideCropRatioTransformation(float cropXRatio, float cropYRatio, float cropWidthRatio, float cropHeightRatio) {
        this.cropXRatio = cropXRatio;
        this.cropYRatio = cropYRatio;
        this.cropWidthRatio = cropWidthRatio;
        this.cropHeightRatio = cropHeightRatio;
    }
    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return Bitmap.createBitmap(toTransform,
                (int)(toTransform.getWidth()*cropXRatio),
                (int)(toTransform.getHeight()*cropYRatio),
                (int)(toTransform.getWidth()*cropWidthRatio),
                (int)(toTransform.getHeight()*cropHeightRatio)
        );
    }

    public String key() {
        // The key holds the ratios, so Glide's cache tells crops of the same source apart.
        return "GlideCropRatioTransformation" + cropXRatio + "," + cropYRatio + "," + cropWidthRatio + "," + cropHeightRatio;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Feeds the same key string into the disk cache digest, so disk entries differ whenever
        // any ratio differs.
        messageDigest.update(key().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode both follow key(), which keeps them consistent for Glide's memory
        // cache lookups.
        return o instanceof GlideCropRatioTransformation && key().equals(((GlideCropRatioTransformation) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
