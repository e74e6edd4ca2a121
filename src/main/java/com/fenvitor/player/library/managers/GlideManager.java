/*
 * Creates Glide requests for album art. Strings that hold a resource id or a resource: name load a
 * drawable resource without disk caching, while other strings and URIs load with full disk
 * caching. initialize prepares a cropped launcher icon once, and getLauncherIcon returns it, or
 * null before initialize runs.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideManager {

    private static Drawable launcherIcon;
    public static void initialize(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The launcher mipmap must resolve to a BitmapDrawable, or the cast below throws
            // ClassCastException.
            launcherIcon = context.getResources().getDrawableForDensity(R.mipmap.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH, context.getTheme());
        } else {
            launcherIcon = context.getResources().getDrawableForDensity(R.mipmap.ic_launcher, DisplayMetrics.DENSITY_XXXHIGH);
        }
        // trim a 5% border off each side of the launcher icon
        Bitmap launcherDefBitmap = ((BitmapDrawable)launcherIcon).getBitmap();
        int iconWidth = launcherDefBitmap.getWidth();
        int iconHeight = launcherDefBitmap.getHeight();
        // Example: a 192x192 icon gives x=y=9 and width=height=172 (1728/10 truncated).
        launcherDefBitmap = Bitmap.createBitmap(launcherDefBitmap,iconWidth/20,iconHeight/20,9*iconWidth/10, 9*iconHeight/10);
        launcherIcon = new BitmapDrawable(context.getResources(),launcherDefBitmap);
    }


    public static Drawable getLauncherIcon(){
        return launcherIcon;
    }

    public static GlideRequest<Drawable> getGlide(Context context, String albumImageUrl) {
        // Stays 0 when the string is null, not an integer, or "0" itself; 0 later selects the URL
        // branch.
        int drawableRes = 0;
        try {
            drawableRes = Integer.parseInt(albumImageUrl);
        } catch(Exception e) {
            //probably not integer, so nothing to do
        }
        if(drawableRes == 0 && albumImageUrl != null && albumImageUrl.startsWith("resource:")) {
            try {
                // substring(9) drops the nine-character resource: prefix, so resource: ic_art
                // looks up the drawable named ic_art. getIdentifier returns 0 for an unknown name,
                // which sends the whole original string to the URL branch.
                drawableRes = context.getResources().getIdentifier(albumImageUrl.substring(9).trim(), "drawable", context.getPackageName());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // URL and file images cache both source and transformed data on disk, while resource ids
        // skip the disk cache.
        if(drawableRes == 0) {
            return GlideApp.with(context)
                    .load(albumImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        } else {
            return GlideApp.with(context)
                    .load(drawableRes)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }
    }

    /**
     * Adds the placeholder only when one is given; otherwise the request is returned as getGlide
     * built it.
     */
    public static GlideRequest<Drawable> getGlide(Context context, String albumImageUrl, Drawable defaultArtDrawable) {
        GlideRequest<Drawable> glideRequest = getGlide(context, albumImageUrl);
        if (defaultArtDrawable != null) {
            glideRequest.placeholder(defaultArtDrawable);
        }
        return glideRequest;
    }

    public static GlideRequest<Drawable> getGlide(Context context, Uri albumArtUri) {
        return GlideApp.with(context)
                .load(albumArtUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Sets no disk cache strategy, so Glide's default strategy applies.
     */
    public static GlideRequest<Drawable> getGlide(Context context, Integer integer) {
        return GlideApp.with(context)
                .load(integer);
    }

    /**
     * Bitmap counterpart of getGlide: numeric strings still load as resource ids, but there is no
     * resource: name lookup, and resource loads are disk-cached like URLs.
     */
    public static GlideRequest<Bitmap> getGlideAsBitmap(Context context, String albumImageUrl) {
        int drawableRes = 0;
        try {
            drawableRes = Integer.parseInt(albumImageUrl);
        } catch (Exception e) {
            //probably not integer, so nothing to do
        }

        if(drawableRes == 0){
            return GlideApp.with(context)
                    .asBitmap()
                    .load(albumImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }else{
            return GlideApp.with(context)
                    .asBitmap()
                    .load(drawableRes)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }
    }
}
