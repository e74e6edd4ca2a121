/*
 * Builds a frame holding a centre-cropped image, a bottom text block on a dark gradient, and a
 * hidden play button in the bottom-right corner. The text block has a bold two-line title and a
 * one-line subtitle. Animated placeholders fill the image and title and stay registered with
 * LoadDrawableManager until the first setContent or clean. setContent ends the previous item's
 * player subscription and hides the button, then fills the image, texts and click actions by the
 * item's type.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.programs.StreamListUtility;
import com.fenvitor.player.library.ui.engine.views.programs.StreamPlayback;
import com.fenvitor.player.library.ui.utils.ImageLoadDrawable;
import com.fenvitor.player.library.ui.utils.LoadDrawableManager;
import com.fenvitor.player.library.ui.utils.TextLoadDrawable;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

/**
 * One item of an articles group, shown as a picture with its title and subtitle laid over the
 * bottom: a stream (with a play button), a channel (a tap opens its streams) or a news article (a
 * tap opens its link). Until setContent() it shows loading placeholders. Without a set height it is
 * 16:9.
 */
public class ArticlePreview extends UIComponent {

    public static final String TYPENAME = "article_preview";

    private ImageView image;
    private LinearLayout texts;
    private TextView title;
    private TextView subtitle;
    private PlayButtonStream play;
    private ImageLoadDrawable imagePlaceholder;
    /**
     * Also the flag for whether the placeholders are still registered: stopLoading acts only while
     * it is non-null, then clears it.
     */
    private TextLoadDrawable textPlaceholder;
    /**
     * Player-state subscription for the stream now shown; null when no stream is shown.
     */
    private Subscription playerSubscription;

    public ArticlePreview(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        FrameLayout frame = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                    // Unless the parent fixes the height, the height is set to width times 9 / 16
                    // in integer math, so a width of 1080 px gives 607 px.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        // WRAP_CONTENT height leaves the 16:9 rule in onMeasure in charge unless the parent
        // measures exactly.
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imagePlaceholder = new ImageLoadDrawable(getContext());
        image.setImageDrawable(imagePlaceholder);
        frame.addView(image, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        int padding = Util.convertDpToPixel(12);
        texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        // Top padding is three times the side padding, 36 dp against 12 dp, so the gradient behind
        // the text reaches well above it.
        texts.setPadding(padding, 3 * padding, padding, padding);
        // The gradient runs from partly transparent black at the bottom to fully transparent at
        // the top, which keeps the light text readable over the picture.
        texts.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xAA000000, 0}));
        int textColor = getColorUIAttribute("text_color", Color.WHITE);
        title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(textColor);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        textPlaceholder = new TextLoadDrawable(getContext());
        title.setBackground(textPlaceholder);
        // Reserves two lines while the placeholder shows, so the loading block has the size of a
        // full title.
        title.setMinHeight(2 * title.getLineHeight());
        texts.addView(title);
        subtitle = new TextView(getContext());
        subtitle.setTextColor(textColor);
        subtitle.setMaxLines(1);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(subtitle);
        frame.addView(texts, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        play = new PlayButtonStream(getContext());
        // its own copy of the shared shape, which setBgColor recolours
        play.findViewById(R.id.layout).getBackground().mutate();
        // Hidden until a Stream is set.
        play.setVisibility(View.GONE);
        int playSize = Util.convertDpToPixel(48);
        // A 48 dp square pinned bottom-right with the same 12 dp margin on every side.
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(playSize, playSize, Gravity.BOTTOM | Gravity.END);
        playParams.setMargins(padding, padding, padding, padding);
        frame.addView(play, playParams);

        // Both placeholders are unregistered together in stopLoading.
        LoadDrawableManager.getInstance().register(imagePlaceholder);
        LoadDrawableManager.getInstance().register(textPlaceholder);
        return frame;
    }

    /**
     * Shows a Stream, a Channel or an Article in place of what was shown before.
     */
    public void setContent(Object item) {
        getView();
        // Runs on every call, so a preview reused for another item drops the earlier stream's
        // subscription and hides its button; stopLoading does its work only the first time.
        stopLoading();
        stopFollowingPlayer();
        play.setVisibility(View.GONE);
        // With 12 dp of padding, a stream gets 72 dp on the right, room for the 48 dp button plus
        // its two 12 dp margins, while other items get 12 dp.
        int padding = Util.convertDpToPixel(12);
        // room on the right for the play button only while it shows
        texts.setPadding(padding, 3 * padding, item instanceof Stream ? 6 * padding : padding, padding);
        if (item instanceof Stream) {
            Stream stream = (Stream) item;
            // A null or empty image URL shows the launcher icon instead.
            loadImage(ChannelsManager.getInstance().getImageForStream(stream));
            title.setText(stream.getName());
            // A stream with no channel gets an empty subtitle.
            subtitle.setText(stream.getChannel() != null ? stream.getChannel().getName() : null);
            play.setVisibility(View.VISIBLE);
            play.setBgColor(getColorUIAttribute("button_color", getColor(R.color.an_accent_background)));
            play.setColor(Color.WHITE);
            // Kept so the next setContent or clean can unsubscribe it.
            playerSubscription = StreamPlayback.follow(play, stream);
            play.setOnClickListener(v -> StreamPlayback.toggle(stream));
            // The whole card toggles playback as well as the button.
            view.setOnClickListener(v -> StreamPlayback.toggle(stream));
        } else if (item instanceof Channel) {
            Channel channel = (Channel) item;
            // Channel images use the channel, first-stream, launcher-icon fallback, without
            // rounded corners.
            StreamListUtility.setImageLogicWithDefaults(image, channel);
            title.setText(channel.getName());
            subtitle.setText(Util.getStreamsCountText(channel));
            view.setOnClickListener(v -> {
                UIObject streams = ProgramStreamsView.createUIObject(this);
                // The new streams view finds its channel through this id in its private params.
                streams.getPrivateParams().addAttribute(new UIAttribute(ProgramStreamsView.CHANNEL_ID, channel.getId()));
                openView(streams);
            });
        } else if (item instanceof Article) {
            Article article = (Article) item;
            loadImage(article.getImage());
            title.setText(article.getTitle());
            // The article date is shown as a relative time, or the subtitle stays empty when there
            // is no date.
            subtitle.setText(article.getDate() != null ? DateUtil.getTimeAgo(article.getDate()) : null);
            view.setOnClickListener(v -> {
                // Articles without a link are left alone on tap.
                if (article.getLink() != null) {
                    openView(WebView.createUIObject(this, article.getLink()));
                }
            });
        }
    }

    /**
     * Glide gets no placeholder here; a null or empty URL sets the launcher icon directly without
     * a request.
     */
    private void loadImage(String url) {
        if (url == null || url.isEmpty()) {
            image.setImageDrawable(GlideManager.getLauncherIcon());
        } else {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(url)).into(image);
        }
    }

    private void stopLoading() {
        if (textPlaceholder != null) {
            LoadDrawableManager.getInstance().unregister(imagePlaceholder);
            LoadDrawableManager.getInstance().unregister(textPlaceholder);
            title.setBackground(null);
            // Drops the two-line minimum so that a short title takes a single line.
            title.setMinHeight(0);
            textPlaceholder = null;
        }
    }

    private void stopFollowingPlayer() {
        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }
    }

    @Override
    public void clean() {
        // The base class is cleaned first, then the placeholders and the player subscription are
        // released; both steps are no-ops if already done.
        super.clean();
        stopLoading();
        stopFollowingPlayer();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
