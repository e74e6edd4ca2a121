package com.fenvitor.player.library.auto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helper to resize, fetch online and interact with bitmaps
 */
public class BitmapHelper {

  private static final String TAG = BitmapHelper.class.getSimpleName();

  /**
   * Upper bound of bytes that may be read after mark() before reset() still works; the bounds-only
   * decode must not read past this or the second decode cannot rewind.
   */
  private final static int MAX_READ_LIMIT_PER_IMG = 1024 * 1024;

  /**
   * This will keep them the original ratio
   */
  public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {

    // we have to maintain a ratio of the image
    double widthRatio = (double)newWidth / bm.getWidth();
    double heightRatio = (double)newHeight / bm.getHeight();

    // find the ratio that has to be applied to both of them in order to resulting images to maintain the same ratio
    double ratio = Math.min(widthRatio, heightRatio);

    // Both sides use the smaller ratio so the result fits inside newWidth x newHeight, e.g.
    // 400x200 into 100x100 gives ratio 0.25 and 100x50.
    newWidth = (int) (bm.getWidth() * ratio);
    newHeight = (int) (bm.getHeight() * ratio);

    return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
  }

  /**
   * inSampleSize is a divisor per side: 2 decodes a 1000x800 image as 500x400; values of 1 or less
   * decode at full size.
   */
  public static Bitmap scaleBitmap(int inSampleSize, InputStream is) {
    // Decode the image file into a Bitmap sized to fill the view
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = false;
    options.inSampleSize = inSampleSize;
    return BitmapFactory.decodeStream(is, null, options);
  }

  /**
   * Find the factor it needs for the bitmap to be rescaled and to support the requested minimum dimensions
   */
  public static int findScaleFactor(int minWidth, int minHeight, InputStream is) {
    // Get the dimensions of the bitmap
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only reads the header into outWidth/outHeight; no pixels are allocated and the stream is
    // left partly consumed.
    options.inJustDecodeBounds = true;

    BitmapFactory.decodeStream(is, null, options);
    int imageWidth = options.outWidth;
    int imageHeight = options.outHeight;

    // Determine how much to scale down the image to fit it
    return Math.min(imageWidth /minWidth, imageHeight  /minHeight);
  }

  /**
   * Will open the stream pointed from the provided url string just to check its image width and will rescale
   * the bitmap if needed and return the read bitmap
   */
  public static Bitmap fetchAndRescaleBitmap(String bitmapUrl, int minWidth, int minHeight) throws IOException {
    URL url = new URL(bitmapUrl);

    BufferedInputStream bis = null;

    try {
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();

      bis = new BufferedInputStream(conn.getInputStream());
      // The same connection stream is decoded twice, so it is marked before the size probe and
      // rewound after it.
      bis.mark (MAX_READ_LIMIT_PER_IMG);

      int scale =  findScaleFactor(minWidth, minHeight, bis);
      Log.d(TAG, "Scaling bitmap " + bitmapUrl + " by factor " + scale + " to support " + minWidth + "x" + minHeight + "requested dimension");

      // Returns to the marked start so the full decode sees the image from its first byte; fails
      // with IOException if more than MAX_READ_LIMIT_PER_IMG bytes were read.
      bis.reset();

      return scaleBitmap(scale, bis);

    } finally {
      // Closing the buffered stream also closes the connection's input stream; the connection
      // itself is not disconnected here.
      if (bis != null) {
        bis.close();
      }
    }
  }

  /**
   * Will optimize the memory by sampling the bitmap from the resource according to its own width and height
   */
  public static Bitmap optimizeMemoryBitmap(Resources res, int drawableId) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;

    // Get the dimensions of the bitmap
    BitmapFactory.decodeResource(res, drawableId, options);
    int imageHeight = options.outHeight;
    int imageWidth = options.outWidth;

    Log.d(TAG, "Found for drawable:" + drawableId + " imageWith:" + imageWidth + " and imageHeight:" + imageHeight);
    // The requested size is the image's own size, so calculateInSampleSize returns 1 and the
    // resource is decoded at full size.
    return decodeSampledBitmapFromResource(res, drawableId, imageWidth, imageHeight);
  }


  private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;

    BitmapFactory.decodeResource(res, resId, options);
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(res, resId, options);
  }


  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      // Doubles only while both halved sides still cover the request, so the result is a power of
      // two and neither side drops below the requested size, e.g. 2000x1000 for 500x250 gives 4.
      while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }
}
