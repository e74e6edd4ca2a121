/*
 * Shows the detail page for one music track: artwork, name, artist, album, genre, duration and
 * description, plus a YouTube thumbnail that plays the track's video when tapped. createUIObject
 * stores the track and its placeholder drawable as private attributes, and the constructor reads
 * them back under the same keys. onViewCreated fills the views from the track, falling back to the
 * YouTube video's fields where the track's own are empty. playStream builds a one-off YouTube
 * channel and stream from the video and hands it to the player.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.MusicTrack;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;

public class MusicTrackView extends UIComponent {
    public static final String TYPENAME = "music_track_view";
    /**
     * Read in the constructor, so it is set before onViewCreated uses it.
     */
    private MusicTrack musicTrack;
    /**
     * Placeholder chosen by the list card, so the detail page shows the same gradient as the card
     * it was opened from.
     */
    private GradientDrawable gradientPlaceHolder;

    public MusicTrackView(AppCompatActivity context,
                          UIComponent parent,
                          FragmentManager fm,
                          UIObject params,
                          UIObject privateParams) {
        super(context, parent, fm, params, privateParams);

        // These keys must match the ones written by createUIObject; the casts expect the track and
        // the placeholder drawable stored there.
        musicTrack = (MusicTrack) getUIAttribute("music_track").getValue();
        gradientPlaceHolder = (GradientDrawable) getUIAttribute("music_place_holder").getValue();
    }

    /**
     * Builds the UIObject that opens this view; the list adapter calls it with the tapped track
     * and its card's placeholder.
     */
    public static UIObject createUIObject(UIComponent parent, MusicTrack musicTrack, GradientDrawable placeholder) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("music_track", musicTrack));
        uiObject.getPrivateParams().addAttribute(new UIAttribute("music_place_holder", placeholder));
        return uiObject;
    }

    @Override
    protected View generateView() {
        return getLayoutInflater().inflate(R.layout.an_music_track_view, null);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        ImageView musicLogo = view.findViewById(R.id.musicLogo);
        // Without an image, the card's gradient is shown behind the generic song icon, centred
        // without scaling up.
        if (musicTrack.getImage() != null) {
            GlideManager.getGlide(view.getContext(), musicTrack.getImage()).into(musicLogo);
            musicLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            musicLogo.setBackground(gradientPlaceHolder);
            musicLogo.setImageResource(R.drawable.song);
            musicLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        TextView musicSong = view.findViewById(R.id.musicSong);
        musicSong.setText(getName(musicTrack));

        TextView musicArtist = view.findViewById(R.id.musicArtist);
        musicArtist.setText(musicTrack.getArtist());

        TextView musicAlbumText = view.findViewById(R.id.musicAlbumText);
        musicAlbumText.setText(StringsManager.getInstance().getString(R.string.an_album));

        TextView musicAlbum = view.findViewById(R.id.musicAlbum);
        musicAlbum.setText(musicTrack.getAlbum());

        View musicDetails = view.findViewById(R.id.musicDetails);
        // An empty or null album hides the album label, its value and the details block.
        if (TextUtils.isEmpty(musicTrack.getAlbum())) {
            musicDetails.setVisibility(View.GONE);
            musicAlbum.setVisibility(View.GONE);
            musicAlbumText.setVisibility(View.GONE);
        }

        TextView musicGenreText = view.findViewById(R.id.musicGenreText);
        musicGenreText.setText(StringsManager.getInstance().getString(R.string.an_genre));

        TextView musicGenre = view.findViewById(R.id.musicGenre);
        // Only the first tag is shown as the genre; with no tags the genre value stays unset.
        if (musicTrack.getTags() != null && musicTrack.getTags().size() > 0) {
            musicGenre.setText(musicTrack.getTags().get(0));
        }

        TextView musicDurationText = view.findViewById(R.id.musicDurationText);
        musicDurationText.setText(StringsManager.getInstance().getString(R.string.an_duration));

        TextView musicDuration = view.findViewById(R.id.musicDuration);
        if (musicTrack.getDuration() != null) {
            musicDuration.setText(DateUtil.secondsToMusicFormat(musicTrack.getDuration().intValue()));
        }

        ImageView imageView = view.findViewById(R.id.imageView);
        TextView musicDescription = view.findViewById(R.id.musicDescription);

        // The track's HTML description comes first, the YouTube video's description second; if
        // both are empty the field stays unset.
        if (!TextUtils.isEmpty(musicTrack.getDescription())) {
            musicDescription.setText(Html.fromHtml(musicTrack.getDescription()));
        } else {
            if (musicTrack.getYoutubeVideo() != null && !TextUtils.isEmpty(musicTrack.getYoutubeVideo().getDescription())) {
                musicDescription.setText(Html.fromHtml(musicTrack.getYoutubeVideo().getDescription()));
            }
        }

        PlayButtonStream play = view.findViewById(R.id.play);
        play.setColor(Color.WHITE);

        View musicImage = view.findViewById(R.id.musicImage);

        // A track with a YouTube video gets a full-width 16:9 thumbnail; without one the play
        // button is hidden and nothing is tappable.
        if (musicTrack.getYoutubeVideo() != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getContext().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            imageView.getLayoutParams().width = width;
            // Height is width times 9/16, truncated; for example, 1080 pixels wide gives 607 high.
            imageView.getLayoutParams().height = (int) (width * 9 / 16f);

            GlideManager.getGlide(view.getContext(), musicTrack.getYoutubeVideo().getImage())
                    .into(imageView);
            musicImage.setOnClickListener(v -> playStream(musicTrack));
        } else {
            play.setVisibility(View.GONE);
        }
    }

    @Override
    public void clean() {
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return null;
    }

    /**
     * Wraps the YouTube video in a new channel and a non-live YOUTUBE stream; the video id serves
     * as both the stream id and its URL.
     */
    private void playStream(MusicTrack track) {
        Channel ch = new Channel();
        ch.setName("");
        // The channel id is "Youtube-" followed by the video id.
        ch.setId("Youtube-" + track.getYoutubeVideo().getId());
        ch.setStreams(new ArrayList<>());

        Stream stream = new Stream();
        stream.setType(Stream.TypeEnum.YOUTUBE);
        stream.setId(track.getYoutubeVideo().getId());
        stream.setUrl(track.getYoutubeVideo().getId());
        stream.setImage(track.getYoutubeVideo().getImage());
        // The stream name is "artist - name", for example "Artist - Song".
        stream.setName(String.format("%s - %s", track.getArtist(), track.getName()));

        if (track.getDuration() != null) {
            stream.setDuration((long) track.getDuration().intValue());
        }

        stream.setChannel(ch);
        stream.setLive(false);

        PlayerManager.getInstance().play(stream);
    }

    /**
     * Uses the track name, then the YouTube video name, and returns an empty string when both are
     * empty.
     */
    private String getName(MusicTrack musicTrack) {
        if (!TextUtils.isEmpty(musicTrack.getName())) {
            return musicTrack.getName();
        }

        if (musicTrack.getYoutubeVideo() != null && !TextUtils.isEmpty(musicTrack.getYoutubeVideo().getName())) {
            return musicTrack.getYoutubeVideo().getName();
        }

        return "";
    }

}
