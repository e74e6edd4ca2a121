package com.fenvitor.player.library.managers.entry;

import android.content.Context;

import com.fenvitor.playerlibrary.model.Stream;

import java.io.File;

/**
 * Downloaded episodes, kept on the device: each stream has one file in the app's "recordings"
 * folder, and the stream counts as downloaded while that file exists.
 */
public class RecordingsManager {

    private static RecordingsManager instance;

    private final File folder;

    /**
     * Null until init has run.
     */
    public static RecordingsManager getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RecordingsManager(context.getApplicationContext());
        }
    }

    private RecordingsManager(Context context) {
        folder = new File(context.getFilesDir(), "recordings");
    }

    public boolean isDownloaded(Stream stream) {
        // Only a regular file counts; a directory with the stream's file name does not.
        return getStreamFile(stream).isFile();
    }

    /**
     * The stream's file; the name is the stream id with anything but letters, digits, '.', '-'
     * and '_' replaced.
     */
    public File getStreamFile(Stream stream) {
        // For example, the id "ep 12/a" gives the file name "ep_12_a".
        return new File(folder, stream.getId().replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
