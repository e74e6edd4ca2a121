/*
 * onDraw picks one of three states for the stream: a ring filling with the percentage in the
 * shared PROGRESS map, else a check if RecordingsManager reports the file downloaded, else an
 * arrow. A tap either starts a background thread that fills PROGRESS while copying the stream, or
 * opens DownloadDialog with a reference to this view. setStream must come first; until then
 * nothing is drawn and taps do nothing.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download button of an on-demand stream: an arrow while not downloaded, a ring filling with the
 * progress while downloading, a check once the file is kept. A tap starts the download, or asks
 * whether to remove a downloaded file. The file is RecordingsManager's file for the stream.
 */
public class DownloadIndicator extends View {

    private static final String TAG = "DownloadIndicator";
    // percent done of the downloads running in this process, by stream id
    private static final Map<String, Integer> PROGRESS = new ConcurrentHashMap<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stream stream;
    private FragmentManager fragmentManager;

    public DownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setOnClickListener(v -> onClicked());
    }

    public void setStream(Stream stream, FragmentManager fragmentManager) {
        this.stream = stream;
        this.fragmentManager = fragmentManager;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void onClicked() {
        // While a download of this stream id runs in the process, taps are ignored, so a second
        // tap cannot start another copy of the same stream.
        if (stream == null || PROGRESS.containsKey(stream.getId())) {
            return;
        }
        if (RecordingsManager.getInstance().isDownloaded(stream)) {
            DownloadDialog dialog = new DownloadDialog();
            dialog.setDownloadIndicator(this);
            dialog.show(fragmentManager, "download_dialog");
        } else {
            // download puts the entry at 0 before returning, so this redraw already shows the
            // empty ring and starts the repeated redraws.
            download(stream);
            invalidate();
        }
    }

    public void removeDownloadedStream() {
        // Redraws only when delete succeeds; otherwise the check stays.
        if (stream != null && RecordingsManager.getInstance().getStreamFile(stream).delete()) {
            invalidate();
        }
    }

    /**
     * Copies the stream url into a ".part" file next to the stream file and renames it when
     * complete, so the stream counts as downloaded only once the whole file is there.
     */
    private static void download(Stream stream) {
        String id = stream.getId();
        File file = RecordingsManager.getInstance().getStreamFile(stream);
        // Registered before the thread starts, so taps and draws see the download at once.
        PROGRESS.put(id, 0);
        new Thread(() -> {
            File part = new File(file.getPath() + ".part");
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(stream.getUrl()).openConnection();
                // This is -1 when the server sends no length; progress then stays 0 until the
                // entry is removed.
                long total = connection.getContentLength();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Multiplied in long before dividing; for example, 5,000,000 of
                            // 20,000,000 bytes gives 25.
                            PROGRESS.put(id, (int) (100 * done / total));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                // A failed rename is thrown so that the catch below deletes the part file.
                if (!part.renameTo(file)) {
                    throw new java.io.IOException("cannot rename " + part);
                }
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + stream.getUrl(), e);
                // Any failure drops the partial copy, so the stream is not counted as downloaded.
                part.delete();
            }
            // Reached on success and failure alike; removing the entry ends the ring's redraw loop
            // and lets taps through again.
            PROGRESS.remove(id);
        }, "download-" + id).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stream == null) {
            return;
        }
        // For a 96 by 120 view: size 96, stroke 8, and a ring 80 across centred at (48, 60) with r
        // 40; the inset keeps the stroke inside the view.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        paint.setStrokeWidth(stroke);
        RectF ring = new RectF(getWidth() / 2f - size / 2 + stroke, getHeight() / 2f - size / 2 + stroke,
                getWidth() / 2f + size / 2 - stroke, getHeight() / 2f + size / 2 - stroke);
        float cx = ring.centerX();
        float cy = ring.centerY();
        float r = ring.width() / 2;
        Integer progress = PROGRESS.get(stream.getId());
        if (progress != null) {
            int alpha = paint.getAlpha();
            // The full track is drawn at a third of the paint's alpha (255 gives 85), and the
            // alpha is then restored for the arc.
            paint.setAlpha(alpha / 3);
            canvas.drawOval(ring, paint);
            paint.setAlpha(alpha);
            // Starts at twelve o'clock and sweeps clockwise; for example, 25 percent gives 90
            // degrees.
            canvas.drawArc(ring, -90, 360 * progress / 100f, false, paint);
            // redraw until the download ends
            postInvalidateDelayed(200);
            return;
        }
        canvas.drawOval(ring, paint);
        Path mark = new Path();
        // With r 40 the check runs from (cx-20, cy) down to (cx-5, cy+15) and up to about (cx+20,
        // cy-13).
        if (RecordingsManager.getInstance().isDownloaded(stream)) {
            mark.moveTo(cx - r / 2, cy);
            mark.lineTo(cx - r / 8, cy + r * 3 / 8);
            mark.lineTo(cx + r / 2, cy - r / 3);
        } else {
            mark.moveTo(cx, cy - r / 2);
            mark.lineTo(cx, cy + r / 2);
            mark.moveTo(cx - r / 3, cy + r / 6);
            mark.lineTo(cx, cy + r / 2);
            mark.lineTo(cx + r / 3, cy + r / 6);
        }
        canvas.drawPath(mark, paint);
    }
}
