/*
 * Turns a news Source into a list of Article objects. For RSS, subscribe downloads the feed with
 * OkHttp and parseFeed reads it. Other typed sources that have a station id go through the
 * StationsApi news call, and fromStationNews keeps only the items of the matching kind. Both paths
 * run on the RxJava io scheduler, and any error is logged and turned into an empty completion, so
 * onNext gets either one list or nothing. init must run before getInstance returns a manager.
 */
package com.fenvitor.player.library.managers.news;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.NewsArticle;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Articles of a news source. An RSS source is fetched from its feed URL (RSS 2.0 or Atom); a
 * Facebook or Twitter source is the station's news of that kind from the player API
 * (stations/{id}/news). Results arrive on a background thread; a source that cannot be read
 * gives nothing (the failure is logged).
 */
public class NewsManager {
    private static final String TAG = NewsManager.class.getSimpleName();
    /**
     * parseDate tries these in order. The first three cover RSS dates with or without a weekday or
     * seconds. The last two cover ISO 8601 Atom dates, where XXX accepts both Z and offsets such
     * as +02:00.
     */
    private static final String[] DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"};

    private static NewsManager instance;

    private final OkHttpClient httpClient = new OkHttpClient();
    private final StationsApi stationsApi;

    public static NewsManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls create only one manager; only the application
     * context is passed on.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new NewsManager(context.getApplicationContext());
        }
    }

    private NewsManager(Context context) {
        stationsApi = new ANRetrofit.Builder<StationsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(StationsApi.class)
                .build()
                .getService();
    }

    public Subscription subscribe(Source source, Action1<List<Article>> onNext) {
        Observable<List<Article>> articles;
        if (source.getType() == Source.Type.RSS) {
            articles = Observable.fromCallable(() -> readFeed(source));
        } else if (source.getType() != null && source.getStationId() != null) {
            // A null category asks for all of the station's news, and fromStationNews then filters
            // it by kind.
            articles = stationsApi.getNews(source.getStationId(), null).map(news -> fromStationNews(source, news));
        } else {
            // Reached for an unknown type or a missing station id; the empty observable completes
            // without calling onNext.
            Log.e(TAG, "cannot read " + source);
            articles = Observable.empty();
        }
        // No observeOn follows, so onNext runs on an io thread and callers must move to the main
        // thread before touching views.
        return articles.subscribeOn(Schedulers.io())
                .onErrorResumeNext(error -> {
                    Log.e(TAG, "could not read " + source, error);
                    return Observable.empty();
                })
                .subscribe(onNext);
    }

    /**
     * Compares the type name with each item's source type, ignoring case, so FACEBOOK matches
     * "facebook". getType is non-null here because subscribe checks it first, and a null list
     * gives an empty one.
     */
    private List<Article> fromStationNews(Source source, List<NewsArticle> news) {
        List<Article> articles = new ArrayList<>();
        if (news == null) {
            return articles;
        }
        for (NewsArticle item : news) {
            if (source.getType().name().equalsIgnoreCase(item.getSourceType())) {
                articles.add(new Article(source, item.getTitle(), item.getDescription(), item.getImage(),
                        item.getLink(), item.getDate()));
            }
        }
        return articles;
    }

    private List<Article> readFeed(Source source) throws Exception {
        // For RSS the source id is the feed URL; a malformed URL makes the builder throw, and
        // fromCallable passes that on as an error.
        Request request = new Request.Builder().url(source.getId()).build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx reply becomes an error, so an error page is never parsed as a feed.
                throw new java.io.IOException("feed answered " + response.code());
            }
            try (InputStream in = response.body().byteStream()) {
                return parseFeed(source, in);
            }
        }
    }

    /**
     * Reads the items of an RSS 2.0 feed or the entries of an Atom feed.
     */
    List<Article> parseFeed(Source source, InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, getName returns prefixed names as written, which lets the
        // switch match dc:date and media:content.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<Article> articles = new ArrayList<>();
        String title = null, description = null, image = null, link = null;
        Date date = null;
        boolean inItem = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if (name.equals("item") || name.equals("entry")) {
                    inItem = true;
                    // Reset for each item, so a field missing here does not inherit the previous
                    // item's value; elements outside any item, such as the channel title, are
                    // skipped.
                    title = description = image = link = null;
                    date = null;
                } else if (inItem) {
                    switch (name) {
                        case "title":
                            title = parser.nextText();
                            break;
                        case "description":
                        case "summary":
                        case "content":
                            String text = parser.nextText();
                            // content wins over description or summary in any order; otherwise the
                            // first of those is kept.
                            if (description == null || name.equals("content")) {
                                description = text;
                            }
                            break;
                        case "link":
                            // Atom links carry href: the first is taken, then replaced by any
                            // rel="alternate" link. RSS links have the URL as element text.
                            String href = parser.getAttributeValue(null, "href");
                            if (href != null) {
                                String rel = parser.getAttributeValue(null, "rel");
                                if (link == null || "alternate".equals(rel)) {
                                    link = href;
                                }
                            } else {
                                link = parser.nextText();
                            }
                            break;
                        case "pubDate":
                        case "published":
                        case "updated":
                        case "dc:date":
                            Date parsed = parseDate(parser.nextText());
                            // The first parsed date wins, but an unparseable one gives null, so
                            // after a bad pubDate a valid dc:date still fills it.
                            if (date == null) {
                                date = parsed;
                            }
                            break;
                        case "enclosure":
                        case "media:content":
                        case "media:thumbnail":
                            String url = parser.getAttributeValue(null, "url");
                            String type = parser.getAttributeValue(null, "type");
                            // Only the first URL whose type is missing or starts with image is
                            // kept, so an audio enclosure is skipped.
                            if (image == null && url != null && (type == null || type.startsWith("image"))) {
                                image = url;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (event == XmlPullParser.END_TAG && (name.equals("item") || name.equals("entry"))) {
                inItem = false;
                // Added at the closing tag even when title, link or date are still null.
                articles.add(new Article(source, title, description, image, link, date));
            }
        }
        return articles;
    }

    private static Date parseDate(String text) {
        String value = text.trim();
        for (String format : DATE_FORMATS) {
            try {
                // A new formatter for each attempt, with Locale.US so English day and month names
                // parse whatever the device locale is.
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (ParseException e) {
                // try the next format
            }
        }
        Log.d(TAG, "unknown date " + value);
        return null;
    }
}
