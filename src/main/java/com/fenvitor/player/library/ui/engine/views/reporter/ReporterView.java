/*
 * Builds a vertical layout with a hidden album title above a three-column photo grid. Once read
 * permission is granted, either already or through a runtime request, it loads the device's photos
 * into albums on an IO thread. The grid then shows the albums adapter. Picks arrive on
 * PhotoPickerBus: an Album swaps in a per-photo adapter and shows its title, and an Image is
 * offered to a share chooser. Tapping the title swaps the albums adapter back, and clean releases
 * the subscriptions and the permission launcher.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Listener report: pick one of the device's photos and send it on with the app the user chooses.
 * The photos show grouped by album, a few per album; the "more" tile opens the whole album, and
 * tapping the album title goes back to all albums.
 */
public class ReporterView extends UIComponent {

    public static final String TYPENAME = "reporter";
    private static final int SPAN_COUNT = 3;

    /**
     * Holds the picker-bus and photo-load subscriptions so that clean can drop them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private ActivityResultLauncher<String> permissionLauncher;
    private RecyclerView grid;
    private GridLayoutManager layoutManager;
    private TextView albumTitle;
    /**
     * Replaced as a whole by loadAlbums; showAlbums builds a new adapter from it each time the
     * user goes back from an album.
     */
    private List<Album> albums = new ArrayList<>();

    public ReporterView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    protected View generateView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        albumTitle = new TextView(getContext());
        int padding = Util.convertDpToPixel(12);
        albumTitle.setPadding(padding, padding, padding, padding);
        albumTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        albumTitle.setVisibility(View.GONE);
        albumTitle.setOnClickListener(v -> showAlbums());
        layout.addView(albumTitle);

        grid = new RecyclerView(getContext());
        layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        grid.setLayoutManager(layoutManager);
        layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Bus events that are neither an Album nor an Image are ignored.
        subscriptions.add(PhotoPickerBus.getInstance().observe().subscribe(picked -> {
            if (picked instanceof Album) {
                showAlbum((Album) picked);
            } else if (picked instanceof Image) {
                sendPhoto((Image) picked);
            }
        }));

        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else {
            // The key joins the type name with this instance's hash, so each view registers its
            // own launcher. Photos load only on a grant; a denial leaves the grid empty.
            permissionLauncher = getContext().getActivityResultRegistry().register(TYPENAME + hashCode(),
                    new ActivityResultContracts.RequestPermission(), granted -> {
                        if (granted) {
                            loadAlbums();
                        }
                    });
            permissionLauncher.launch(permission);
        }
        return layout;
    }

    private void loadAlbums() {
        // The query runs on the IO scheduler and its result is applied on the main thread because
        // it touches the views; a failure is only logged and leaves the previous albums in place.
        subscriptions.add(Observable.fromCallable(this::queryAlbums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    albums = loaded;
                    showAlbums();
                }, error -> Log.e(TAG, "photos not read", error)));
    }

    /**
     * The device's photos, newest first, grouped by album in the order their newest photo comes.
     */
    private List<Album> queryAlbums() {
        // A LinkedHashMap keeps albums in the order first met. Since rows come newest first, rows
        // A1, B1, A2 give albums A [A1, A2] then B [B1].
        Map<String, Album> byName = new LinkedHashMap<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = getContext().getContentResolver().query(images, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop and yields an empty list; otherwise try-with-resources
            // closes the cursor.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Photos with no bucket name all go into one album whose name is empty.
                String name = cursor.getString(1) == null ? "" : cursor.getString(1);
                Album album = byName.get(name);
                if (album == null) {
                    album = new Album(name);
                    byName.put(name, album);
                }
                // The content URI is the collection URI with the row id appended; it is what the
                // share intent later passes on.
                album.getImages().add(new Image(id, ContentUris.withAppendedId(images, id), album));
            }
        }
        return new ArrayList<>(byName.values());
    }

    private void showAlbums() {
        albumTitle.setVisibility(View.GONE);
        DeviceFolderAdapter adapter = new DeviceFolderAdapter(albums);
        // The span lookup belongs to the adapter, so it is swapped together with it each time the
        // grid changes view.
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        grid.setAdapter(adapter);
    }

    private void showAlbum(Album album) {
        albumTitle.setText(album.getName());
        albumTitle.setVisibility(View.VISIBLE);
        DevicePhotoAdapter adapter = new DevicePhotoAdapter(getContext(), album.getImages());
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        grid.setAdapter(adapter);
    }

    private void sendPhoto(Image image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, image.getUri());
        // The read grant lets the receiving app open the photo's content URI; the chooser is
        // created with no title.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void clean() {
        super.clean();
        // clear unsubscribes what is held but keeps the composite usable for later adds.
        subscriptions.clear();
        // The launcher exists only when permission had to be requested.
        if (permissionLauncher != null) {
            permissionLauncher.unregister();
            permissionLauncher = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
