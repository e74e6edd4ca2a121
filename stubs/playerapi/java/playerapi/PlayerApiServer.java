/*
 * Stand-in for the remote player API (the app's R.string.an_player_api), which cannot be reached from
 * this machine. A small HTTP server on loopback that answers every path the api interfaces
 * (com.fenvitor.playerlibrary.api) and the managers call, computing each answer from the JSON data
 * files in stubs/playerapi/data and from the request: ids select entries, offset/limit page lists,
 * posted poll answers are kept in memory and counted in the poll stats, followed topics are kept per
 * profile uid. It also makes the audio the streams play (sine tones, /audio/{hz}.wav) and plain
 * images (/images/{rrggbb}.png) itself.
 *
 * Start: PlayerApiServer.start(port) / stop(), or main(port) from a shell (see README.md).
 * The routes answer both at the root and under one path segment "api/" (http://127.0.0.1:8089/api/).
 */
package playerapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlayerApiServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DATA_PROPERTY = "playerapi.data";
    public static final String DEFAULT_DATA_DIR = "stubs/playerapi/data";

    /** Keys whose text values name a file this server serves; a value without a scheme is resolved against the server root. */
    private static final Set<String> URL_KEYS = new LinkedHashSet<>(Arrays.asList(
            "url", "urlAdFull", "image", "imageURL", "logo", "poster", "companionAd", "link", "menuHeaderImageUrl"));
    /** Keys whose text values are times written relative to now ("now-2h", "day+1 08:00"); they go out as epoch ms. */
    private static final Set<String> TIME_KEYS = new LinkedHashSet<>(Arrays.asList(
            "creationTime", "date", "endDate", "startTime", "endTime", "playedAt"));
    private static final Pattern TIME_SPEC = Pattern.compile(
            "(now|day)\\s*(?:([+-])\\s*(\\d+)\\s*([smhd]?))?(?:\\s+(\\d{1,2}):(\\d{2}))?");

    private static final int SAMPLE_RATE = 16000;
    private static final int WAV_HEADER = 44;

    private static PlayerApiServer running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final File dataDir;
    private final Map<String, JsonNode> files = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final int port;

    /** Chat messages per topic id: the data's messages, then those posted. */
    private final Map<String, List<JsonNode>> chats = new ConcurrentHashMap<>();
    /** Poll votes: question (poll) id -> profile uid -> answer id. */
    private final Map<String, Map<String, String>> votes = new ConcurrentHashMap<>();
    /** Followed topics per profile uid; a uid not yet seen starts from the data's default topics. */
    private final Map<String, Set<String>> topics = new ConcurrentHashMap<>();

    private PlayerApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        loadData(dataDir, "");
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "playerapi");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        this.port = http.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) and returns its base URL; a running one is stopped first. */
    public static synchronized String start(int port) throws IOException {
        stop();
        String dir = System.getProperty(DATA_PROPERTY, DEFAULT_DATA_DIR);
        running = new PlayerApiServer(port, new File(dir).getAbsoluteFile());
        return running.baseUrl();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String base = start(port);
        // the server's dispatcher thread keeps the JVM alive until it is killed
        System.out.println("player API stand-in at " + base + " serving " + running.dataDir);
    }

    // ---------------------------------------------------------------------------------------------
    // Data

    private void loadData(File dir, String prefix) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) {
            throw new IOException("no data folder " + dir);
        }
        for (File f : list) {
            if (f.isDirectory()) {
                loadData(f, prefix + f.getName() + "/");
            } else if (f.getName().endsWith(".json")) {
                String name = f.getName().substring(0, f.getName().length() - 5);
                files.put(prefix + name, mapper.readTree(f));
            }
        }
    }

    private JsonNode file(String name) {
        JsonNode node = files.get(name);
        return node == null ? JsonNodeFactory.instance.arrayNode() : node;
    }

    /** The entries of a list file whose field has the given value. */
    private List<JsonNode> where(String fileName, String field, String value) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode n : file(fileName)) {
            if (value != null && value.equals(n.path(field).asText(null))) {
                out.add(n);
            }
        }
        return out;
    }

    private JsonNode byId(String fileName, String id, String what) {
        List<JsonNode> found = where(fileName, "id", id);
        if (found.isEmpty()) {
            throw new ApiError(404, "no " + what + " " + id);
        }
        return found.get(0);
    }

    private static ArrayNode array(List<? extends JsonNode> nodes) {
        ArrayNode a = JsonNodeFactory.instance.arrayNode();
        for (JsonNode n : nodes) {
            a.add(n);
        }
        return a;
    }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        if (offset < 0 || limit < 0) {
            throw new ApiError(400, "offset and limit must not be negative");
        }
        int from = Math.min(offset, list.size());
        int to = (int) Math.min((long) from + limit, list.size());
        return new ArrayList<>(list.subList(from, to));
    }

    // ---------------------------------------------------------------------------------------------
    // Routes

    private void addRoutes() {
        route("GET", "swagger", r -> {
            ArrayNode a = JsonNodeFactory.instance.arrayNode();
            for (Route route : routes) {
                a.add(route.method + " " + route.pattern);
            }
            return a;
        });
        route("GET", "audio/{tone}", this::audio);
        route("GET", "images/{image}", this::image);

        // ApplicationsApi
        route("GET", "applications/{applicationId}", r -> application(r.path("applicationId")));
        route("GET", "applications/{applicationId}/restrictions", r -> {
            application(r.path("applicationId"));
            return array(where("restrictions", "applicationId", r.path("applicationId")));
        });
        route("GET", "applications/{applicationId}/strings", this::strings);

        // StationsApi
        route("GET", "stations/{stationId}", r -> station(r.path("stationId")));
        route("GET", "stations/{stationId}/layout", r -> {
            station(r.path("stationId"));
            JsonNode layout = files.get("layouts/" + r.path("stationId"));
            if (layout == null) {
                throw new ApiError(404, "no layout for station " + r.path("stationId"));
            }
            return layout;
        });
        route("GET", "stations/{stationId}/channels", r -> channels(station(r.path("stationId"))));
        route("GET", "stations/{stationId}/schedule", r -> schedule(station(r.path("stationId"))));
        route("GET", "stations/{stationId}/topic", r -> {
            station(r.path("stationId"));
            List<JsonNode> found = where("topics", "stationId", r.path("stationId"));
            long now = System.currentTimeMillis();
            for (JsonNode t : found) {
                // the topic of the day is the first one that has not ended yet
                if (time(t.path("endDate").asText(), now) > now) {
                    return t;
                }
            }
            return null;
        });
        route("GET", "stations/{stationId}/news", r -> news(station(r.path("stationId")), r.query("category")));
        route("GET", "stations/{stationId}/news/categories", r -> {
            station(r.path("stationId"));
            return array(where("news/categories", "stationId", r.path("stationId")));
        });

        // AdsApi
        route("GET", "stations/{stationId}/ads", r -> stationAds(station(r.path("stationId"))));
        route("GET", "ads/tag", r -> {
            // a tracking call names a station and one of its ad configs
            JsonNode config = stationAds(station(r.query("stationId") == null ? "" : r.query("stationId")));
            if (!config.findValuesAsText("id").contains(r.query("adConfigId"))) {
                throw new ApiError(404, "no ad config " + r.query("adConfigId") + " for station " + r.query("stationId"));
            }
            return null;
        });

        // PollsApi
        route("GET", "polls/{pollId}/stats", r -> pollStats(r.path("pollId"), r.uid()));
        route("GET", "polls/{pollId}", r -> poll(r.path("pollId"), r.uid()));
        route("POST", "polls/{pollId}/answers/{answerId}", r -> postAnswer(r.path("pollId"), r.path("answerId"), r.uid()));

        // StreamsApi
        route("GET", "streams/{streamId}/tracks", r -> {
            JsonNode stream = byId("streams", r.path("streamId"), "stream");
            List<JsonNode> tracks = where("tracks", "streamId", stream.path("id").asText());
            long now = System.currentTimeMillis();
            // newest first
            tracks.sort((a, b) -> Long.compare(time(b.path("playedAt").asText(), now), time(a.path("playedAt").asText(), now)));
            return array(page(tracks, r.queryInt("offset", 0), r.queryInt("limit", tracks.size())));
        });

        // ProfilesApi
        route("GET", "profiles/{uid}/topics", r -> {
            ArrayNode a = JsonNodeFactory.instance.arrayNode();
            for (String t : topicsOf(r.path("uid"))) {
                a.add(t);
            }
            return a;
        });
        route("PUT", "profiles/{uid}/topics/{topic}", r -> {
            topicsOf(r.path("uid")).add(r.path("topic"));
            return null;
        });
        route("DELETE", "profiles/{uid}/topics/{topic}", r -> {
            topicsOf(r.path("uid")).remove(r.path("topic"));
            return null;
        });
        route("GET", "profiles/{uid}/notifications", r -> notifications(r.path("uid")));
        route("PUT", "profiles/{uid}/payment", r -> {
            if (!r.json().isObject()) {
                throw new ApiError(400, "a payment is an object");
            }
            return null;
        });

        // chat of a topic (views.chat.ChatApi)
        route("GET", "topics/{topicId}/messages", r -> array(chatOf(r.path("topicId"))));
        route("POST", "topics/{topicId}/messages", r -> {
            List<JsonNode> chat = chatOf(r.path("topicId"));
            String text = r.json().path("text").asText("").trim();
            if (text.isEmpty()) {
                throw new ApiError(400, "a message needs a text");
            }
            ObjectNode m = JsonNodeFactory.instance.objectNode();
            synchronized (chat) {
                m.put("id", r.path("topicId") + "-m" + (chat.size() + 1));
                m.put("text", text);
                m.put("date", System.currentTimeMillis());
                chat.add(m);
            }
            return m;
        });

        // RSS 2.0 feed of a station's rss news (the layouts' news sources name it)
        route("GET", "feeds/{file}", r -> feed(r, r.path("file")));

        // pages the data links to: an article, a VAST ad of a DFPVastConfig
        route("GET", "articles/{articleId}", r -> article(byId("news/articles", r.path("articleId"), "article")));
        route("GET", "vast/{file}", r -> vast(r, r.path("file")));
    }

    private void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    // ---------------------------------------------------------------------------------------------
    // Answers

    private JsonNode application(String id) {
        ObjectNode app = byId("applications", id, "application").deepCopy();
        // the application names its stations by id; they go out whole
        ArrayNode stations = JsonNodeFactory.instance.arrayNode();
        for (JsonNode sid : app.path("stations")) {
            stations.add(station(sid.asText()));
        }
        app.set("stations", stations);
        return app;
    }

    private JsonNode stationAds(JsonNode station) {
        List<JsonNode> found = where("ads", "stationId", station.path("id").asText());
        if (found.isEmpty()) {
            throw new ApiError(404, "no ad config for station " + station.path("id").asText());
        }
        return found.get(0);
    }

    private JsonNode station(String id) {
        return byId("stations", id, "station");
    }


    private JsonNode channels(JsonNode station) {
        ArrayNode out = JsonNodeFactory.instance.arrayNode();
        for (JsonNode c : where("channels", "stationId", station.path("id").asText())) {
            ObjectNode channel = c.deepCopy();
            ArrayNode streams = JsonNodeFactory.instance.arrayNode();
            for (JsonNode s : where("streams", "channelId", c.path("id").asText())) {
                streams.add(s);
            }
            channel.set("streams", streams);
            out.add(channel);
        }
        return out;
    }

    /**
     * The schedule's entries are weekly slots (days 1..7 = Monday..Sunday, start and end "HH:mm");
     * they are laid out over the 15 days the app shows (today-7 .. today+7). A slot that has ended
     * and names an on-demand stream carries that stream for replay.
     */
    private JsonNode schedule(JsonNode station) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        long now = System.currentTimeMillis();
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode slot : where("schedule", "stationId", station.path("id").asText())) {
            Set<Integer> days = new LinkedHashSet<>();
            for (JsonNode d : slot.path("days")) {
                days.add(d.asInt());
            }
            LocalTime start = LocalTime.parse(slot.path("start").asText());
            LocalTime end = LocalTime.parse(slot.path("end").asText());
            for (int offset = -7; offset <= 7; offset++) {
                LocalDate day = today.plusDays(offset);
                if (!days.isEmpty() && !days.contains(day.getDayOfWeek().getValue())) {
                    continue;
                }
                long startMs = ZonedDateTime.of(day, start, zone).toInstant().toEpochMilli();
                ZonedDateTime endTime = ZonedDateTime.of(end.isAfter(start) ? day : day.plusDays(1), end, zone);
                long endMs = endTime.toInstant().toEpochMilli();
                ObjectNode e = slot.deepCopy();
                e.remove("days");
                e.remove("start");
                e.remove("end");
                e.put("id", slot.path("id").asText() + "-" + day);
                e.put("startTime", startMs);
                e.put("endTime", endMs);
                e.remove("streamId");
                String streamId = slot.path("streamId").asText("");
                if (!streamId.isEmpty() && endMs < now) {
                    e.put("streamId", streamId);
                    e.set("stream", byId("streams", streamId, "stream"));
                }
                out.add(e);
            }
        }
        out.sort((a, b) -> Long.compare(a.path("startTime").asLong(), b.path("startTime").asLong()));
        return array(out);
    }

    private JsonNode news(JsonNode station, String category) {
        long now = System.currentTimeMillis();
        List<JsonNode> articles = new ArrayList<>();
        for (JsonNode a : where("news/articles", "stationId", station.path("id").asText())) {
            if (category == null || category.equals(a.path("category").asText())) {
                articles.add(a);
            }
        }
        if (category != null && where("news/categories", "stationId", station.path("id").asText()).stream()
                .noneMatch(c -> category.equals(c.path("name").asText()))) {
            throw new ApiError(404, "no news category " + category);
        }
        articles.sort((a, b) -> Long.compare(time(b.path("date").asText(), now), time(a.path("date").asText(), now)));
        return array(articles);
    }

    private JsonNode strings(Req r) {
        JsonNode app = byId("applications", r.path("applicationId"), "application");
        String lang = r.header("Accept-Lang");
        JsonNode all = file("strings").path(app.path("id").asText());
        JsonNode texts = lang == null ? null : all.get(lang);
        if (texts == null) {
            texts = all.path(app.path("defaultLanguage").asText());
        }
        return texts.isMissingNode() ? JsonNodeFactory.instance.objectNode() : texts;
    }

    private Set<String> topicsOf(String uid) {
        return topics.computeIfAbsent(uid, u -> {
            Set<String> s = Collections.synchronizedSet(new LinkedHashSet<>());
            for (JsonNode t : file("profiles").path("defaultTopics")) {
                s.add(t.asText());
            }
            return s;
        });
    }

    /** One entry per station: whether the profile follows any of its channels. */
    private JsonNode notifications(String uid) {
        Set<String> followed = topicsOf(uid);
        ArrayNode out = JsonNodeFactory.instance.arrayNode();
        for (JsonNode st : file("stations")) {
            String sid = st.path("id").asText();
            ArrayNode ids = JsonNodeFactory.instance.arrayNode();
            for (JsonNode c : where("channels", "stationId", sid)) {
                if (followed.contains(c.path("id").asText())) {
                    ids.add(c.path("id").asText());
                }
            }
            ObjectNode n = out.addObject();
            n.put("stationId", sid);
            n.put("enabled", ids.size() > 0);
            n.set("topics", ids);
        }
        return out;
    }

    private List<JsonNode> chatOf(String topicId) {
        byId("topics", topicId, "topic");
        return chats.computeIfAbsent(topicId, t -> {
            List<JsonNode> list = new ArrayList<>();
            for (JsonNode m : where("chat", "topicId", t)) {
                list.add(m);
            }
            return Collections.synchronizedList(list);
        });
    }

    private Object feed(Req r, String file) {
        if (!file.endsWith(".xml")) {
            throw new ApiError(404, "feeds are /feeds/{stationId}.xml");
        }
        JsonNode station = station(file.substring(0, file.length() - 4));
        long now = System.currentTimeMillis();
        java.text.SimpleDateFormat rfc822 = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US);
        String root = r.root();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>").append(escape(station.path("name").asText())).append("</title>")
                .append("<link>").append(root).append("stations/").append(escape(station.path("id").asText())).append("</link>")
                .append("<description>").append(escape(station.path("name").asText())).append(" news</description>\n");
        for (JsonNode a : news(station, r.query("category"))) {
            if (!"rss".equals(a.path("sourceType").asText())) {
                continue;
            }
            xml.append("<item><guid>").append(escape(a.path("id").asText())).append("</guid>")
                    .append("<title>").append(escape(a.path("title").asText())).append("</title>")
                    .append("<description>").append(escape(a.path("description").asText())).append("</description>")
                    .append("<link>").append(escape(absolute(root, a.path("link").asText()))).append("</link>")
                    .append("<pubDate>").append(rfc822.format(new java.util.Date(time(a.path("date").asText(), now)))).append("</pubDate>");
            if (a.hasNonNull("image")) {
                xml.append("<enclosure url=\"").append(escape(absolute(root, a.path("image").asText())))
                        .append("\" type=\"image/png\" length=\"0\"/>");
            }
            xml.append("</item>\n");
        }
        xml.append("</channel></rss>\n");
        return new Bytes("application/rss+xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String absolute(String root, String url) {
        return url.isEmpty() || url.contains("://") ? url : root + url;
    }

    private Object article(JsonNode a) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(a.path("title").asText())
                + "</title></head><body><h1>" + escape(a.path("title").asText()) + "</h1>"
                + a.path("description").asText() + "</body></html>";
        return new Bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** /vast/{configId}.xml: a linear VAST 3 ad playing the config's "media" for its length. */
    private Object vast(Req r, String file) {
        if (!file.endsWith(".xml")) {
            throw new ApiError(404, "VAST ads are /vast/{configId}.xml");
        }
        String id = file.substring(0, file.length() - 4);
        for (JsonNode config : file("ads")) {
            for (JsonNode ad : config.findParents("id")) {
                if (id.equals(ad.path("id").asText()) && "DFPVastConfig".equals(ad.path("type").asText())) {
                    String media = ad.path("media").asText();
                    Matcher m = Pattern.compile("seconds=(\\d+)").matcher(media);
                    int seconds = m.find() ? Integer.parseInt(m.group(1)) : 30;
                    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                            + "<VAST version=\"3.0\"><Ad id=\"" + escape(id) + "\"><InLine>"
                            + "<AdSystem>playerapi</AdSystem><AdTitle>" + escape(id) + "</AdTitle><Impression/>"
                            + "<Creatives><Creative><Linear><Duration>" + String.format("00:%02d:%02d", seconds / 60, seconds % 60)
                            + "</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"audio/wav\" width=\"0\" height=\"0\">"
                            + "<![CDATA[" + r.root() + media + "]]></MediaFile></MediaFiles></Linear></Creative></Creatives>"
                            + "</InLine></Ad></VAST>\n";
                    return new Bytes("application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        throw new ApiError(404, "no VAST ad config " + id);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // --- polls

    private JsonNode pollGroup(String pollId) {
        return byId("polls", pollId, "poll");
    }

    /** A question with its answers counted: the data's base count plus the votes received. */
    private ObjectNode countedQuestion(JsonNode question, String uid) {
        ObjectNode q = question.deepCopy();
        Map<String, String> byUser = votes.getOrDefault(question.path("id").asText(), Collections.emptyMap());
        Map<String, Integer> counts = new HashMap<>();
        for (String answer : byUser.values()) {
            counts.merge(answer, 1, Integer::sum);
        }
        String userAnswer = uid == null ? "" : byUser.getOrDefault(uid, "");
        q.put("userAnswerId", userAnswer);
        for (JsonNode a : q.path("answers")) {
            ObjectNode answer = (ObjectNode) a;
            answer.put("count", answer.path("count").asInt(0) + counts.getOrDefault(answer.path("id").asText(), 0));
        }
        return q;
    }

    private JsonNode pollStats(String pollId, String uid) {
        ArrayNode out = JsonNodeFactory.instance.arrayNode();
        for (JsonNode q : pollGroup(pollId).path("questions")) {
            out.add(countedQuestion(q, uid));
        }
        return out;
    }

    /** A poll id names a poll (its first question answers) or one of its questions. */
    private JsonNode poll(String pollId, String uid) {
        return countedQuestion(findQuestion(pollId), uid);
    }

    private JsonNode findQuestion(String id) {
        for (JsonNode p : file("polls")) {
            if (id.equals(p.path("id").asText()) && p.path("questions").size() > 0) {
                return p.path("questions").get(0);
            }
            for (JsonNode q : p.path("questions")) {
                if (id.equals(q.path("id").asText())) {
                    return q;
                }
            }
        }
        throw new ApiError(404, "no poll " + id);
    }

    private JsonNode postAnswer(String pollId, String answerId, String uid) {
        if (uid == null || uid.isEmpty()) {
            throw new ApiError(400, "no Accept-User header");
        }
        // the answer id decides the question when the poll has several
        for (JsonNode p : file("polls")) {
            boolean inPoll = pollId.equals(p.path("id").asText());
            for (JsonNode q : p.path("questions")) {
                if (!inPoll && !pollId.equals(q.path("id").asText())) {
                    continue;
                }
                for (JsonNode a : q.path("answers")) {
                    if (answerId.equals(a.path("id").asText())) {
                        if (!q.path("active").asBoolean(true)) {
                            throw new ApiError(409, "poll " + q.path("id").asText() + " is closed");
                        }
                        votes.computeIfAbsent(q.path("id").asText(), k -> new ConcurrentHashMap<>()).put(uid, answerId);
                        return null;
                    }
                }
            }
        }
        throw new ApiError(404, "no answer " + answerId + " in poll " + pollId);
    }

    // --- media

    /** /audio/{hz}.wav: a looping sine tone of that frequency, seconds from the query (default 30). */
    private Object audio(Req r) {
        Matcher m = Pattern.compile("(\\d{2,5})\\.wav").matcher(r.path("tone"));
        if (!m.matches()) {
            throw new ApiError(404, "audio is /audio/{hz}.wav");
        }
        int hz = Integer.parseInt(m.group(1));
        int seconds = r.queryInt("seconds", 30);
        if (hz < 20 || hz > SAMPLE_RATE / 2 || seconds < 1 || seconds > 3600) {
            throw new ApiError(400, "tone 20.." + SAMPLE_RATE / 2 + " Hz, 1..3600 s");
        }
        return new Tone(hz, seconds);
    }

    /** /images/{rrggbb}.png: a plain square image of that colour. */
    private Object image(Req r) throws IOException {
        Matcher m = Pattern.compile("([0-9a-fA-F]{6})\\.png").matcher(r.path("image"));
        if (!m.matches()) {
            throw new ApiError(404, "images are /images/{rrggbb}.png");
        }
        Color color = new Color(Integer.parseInt(m.group(1), 16));
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 256; y++) {
            // a light vertical shade so the image is not flat
            Color row = shade(color, 1.0f - y / 512f);
            for (int x = 0; x < 256; x++) {
                img.setRGB(x, y, row.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Bytes("image/png", out.toByteArray());
    }

    private static Color shade(Color c, float f) {
        return new Color(Math.round(c.getRed() * f), Math.round(c.getGreen() * f), Math.round(c.getBlue() * f));
    }

    /** 16-bit mono PCM WAV; whole seconds of a whole-Hz tone, so it loops without a click. */
    static final class Tone {
        final int hz;
        final int seconds;

        Tone(int hz, int seconds) {
            this.hz = hz;
            this.seconds = seconds;
        }

        long length() {
            return WAV_HEADER + (long) SAMPLE_RATE * seconds * 2;
        }

        byte[] header() {
            int data = SAMPLE_RATE * seconds * 2;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(WAV_HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data);
            b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
            b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
            b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
            return b.array();
        }

        short sample(long i) {
            double t = (double) i / SAMPLE_RATE;
            // a soft pulse once a second over the tone
            double envelope = 0.55 + 0.45 * Math.cos(2 * Math.PI * t);
            return (short) Math.round(Math.sin(2 * Math.PI * hz * t) * envelope * 0.4 * Short.MAX_VALUE);
        }

        /** Writes bytes [from, to] of the file. */
        void write(OutputStream out, long from, long to) throws IOException {
            byte[] header = header();
            byte[] buf = new byte[8192];
            long pos = from;
            while (pos <= to) {
                int n = 0;
                while (n < buf.length && pos <= to) {
                    if (pos < WAV_HEADER) {
                        buf[n++] = header[(int) pos];
                    } else {
                        long off = pos - WAV_HEADER;
                        short s = sample(off / 2);
                        buf[n++] = (byte) ((off & 1) == 0 ? s & 0xff : (s >> 8) & 0xff);
                    }
                    pos++;
                }
                out.write(buf, 0, n);
            }
        }
    }

    static final class Bytes {
        final String type;
        final byte[] data;

        Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Output: relative file URLs and relative times are resolved per answer

    private JsonNode resolve(JsonNode node, String root, long now) {
        if (node.isObject()) {
            ObjectNode o = (ObjectNode) node;
            Iterator<Map.Entry<String, JsonNode>> it = o.fields();
            List<Map.Entry<String, JsonNode>> entries = new ArrayList<>();
            it.forEachRemaining(entries::add);
            for (Map.Entry<String, JsonNode> e : entries) {
                JsonNode v = e.getValue();
                boolean url = URL_KEYS.contains(e.getKey())
                        // a VAST ad's unit is the tag URL
                        || (e.getKey().equals("adUnit") && "DFPVastConfig".equals(o.path("type").asText()));
                if (v.isTextual() && url) {
                    o.put(e.getKey(), absolute(root, v.asText()));
                } else if (e.getKey().equals("sources") && v.isArray()) {
                    // a layout's news sources: an RSS source's id (or a plain entry) is its feed URL
                    ArrayNode sources = (ArrayNode) v;
                    for (int i = 0; i < sources.size(); i++) {
                        JsonNode src = sources.get(i);
                        if (src.isTextual()) {
                            sources.set(i, JsonNodeFactory.instance.textNode(absolute(root, src.asText())));
                        } else if (src.isObject() && "rss".equalsIgnoreCase(src.path("type").asText("rss")) && src.path("id").isTextual()) {
                            ((ObjectNode) src).put("id", absolute(root, src.path("id").asText()));
                        }
                    }
                } else if (v.isTextual() && TIME_KEYS.contains(e.getKey())) {
                    o.put(e.getKey(), time(v.asText(), now));
                } else {
                    resolve(v, root, now);
                }
            }
        } else if (node.isArray()) {
            for (JsonNode v : node) {
                resolve(v, root, now);
            }
        }
        return node;
    }

    /** "now", "now-90m", "now+2d", "day+1 08:00" (a day from today at a local time), or epoch ms. */
    static long time(String spec, long now) {
        Matcher m = TIME_SPEC.matcher(spec.trim());
        if (!m.matches()) {
            try {
                return Long.parseLong(spec.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(500, "bad time in data: " + spec);
            }
        }
        long n = m.group(3) == null ? 0 : Long.parseLong(m.group(3)) * ("-".equals(m.group(2)) ? -1 : 1);
        if (m.group(1).equals("now")) {
            String unit = m.group(4) == null ? "" : m.group(4);
            long ms = unit.equals("d") ? 86400000L : unit.equals("h") ? 3600000L : unit.equals("m") ? 60000L : 1000L;
            return now + n * ms;
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = java.time.Instant.ofEpochMilli(now).atZone(zone).toLocalDate().plusDays(n);
        LocalTime at = m.group(5) == null ? LocalTime.MIDNIGHT
                : LocalTime.of(Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        return ZonedDateTime.of(day, at, zone).toInstant().toEpochMilli();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    interface Handler {
        Object handle(Req r) throws IOException;
    }

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Route {
        final String method;
        final String pattern;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(List<String> segments) {
            if (segments.size() != parts.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    params.put(p.substring(1, p.length() - 1), segments.get(i));
                } else if (!p.equals(segments.get(i))) {
                    return null;
                }
            }
            return params;
        }
    }

    final class Req {
        final String method;
        final Map<String, String> path;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;

        Req(String method, Map<String, String> path, Map<String, String> query, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        String path(String name) {
            return path.get(name);
        }

        String query(String name) {
            return query.get(name);
        }

        int queryInt(String name, int def) {
            String v = query.get(name);
            if (v == null) {
                return def;
            }
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + " is not a number: " + v);
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String uid() {
            return header("Accept-User");
        }

        /** The server root as the client reached it. */
        String root() {
            return PlayerApiServer.this.root(headers);
        }

        JsonNode json() throws IOException {
            if (body.length == 0) {
                throw new ApiError(400, "no body");
            }
            try {
                return mapper.readTree(body);
            } catch (IOException e) {
                throw new ApiError(400, "body is not JSON");
            }
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            boolean head = method.equals("HEAD");
            List<String> segments = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            Object answer;
            try {
                answer = dispatch(head ? "GET" : method, segments, ex);
                if (answer == null && head) {
                    answer = NOT_FOUND;
                }
            } catch (ApiError e) {
                answer = e;
            }
            send(ex, answer, head);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, new ApiError(500, String.valueOf(e)), false);
        } finally {
            ex.close();
        }
    }

    private static final Object NOT_FOUND = new Object();

    /** Returns the handler's answer, or throws ApiError; tries the path as is, then without a leading "api". */
    private Object dispatch(String method, List<String> segments, HttpExchange ex) throws IOException {
        for (int pass = 0; pass < 2; pass++) {
            List<String> segs = pass == 0 ? segments
                    : (!segments.isEmpty() && segments.get(0).equals("api") ? segments.subList(1, segments.size()) : null);
            if (segs == null) {
                break;
            }
            boolean pathKnown = false;
            for (Route route : routes) {
                Map<String, String> params = route.match(segs);
                if (params == null) {
                    continue;
                }
                pathKnown = true;
                if (!route.method.equals(method)) {
                    continue;
                }
                byte[] body;
                try (InputStream in = ex.getRequestBody()) {
                    body = in.readAllBytes();
                }
                Req req = new Req(method, params, parseQuery(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
                Object answer = route.handler.handle(req);
                return answer == null ? EMPTY : answer;
            }
            if (pathKnown) {
                throw new ApiError(405, method + " not allowed on /" + String.join("/", segs));
            }
        }
        throw new ApiError(404, "no route /" + String.join("/", segments));
    }

    private static final Object EMPTY = new Object();

    private String root(Headers headers) {
        String host = headers.getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
    }

    private void send(HttpExchange ex, Object answer, boolean head) throws IOException {
        Headers h = ex.getResponseHeaders();
        if (answer == EMPTY) {
            ex.sendResponseHeaders(head ? 200 : 204, -1);
            return;
        }
        if (answer == NOT_FOUND) {
            answer = new ApiError(404, "not found");
        }
        if (answer instanceof Tone) {
            sendTone(ex, (Tone) answer, head);
            return;
        }
        int status = 200;
        byte[] bytes;
        if (answer instanceof Bytes) {
            h.set("Content-Type", ((Bytes) answer).type);
            bytes = ((Bytes) answer).data;
        } else if (answer instanceof ApiError) {
            status = ((ApiError) answer).status;
            ObjectNode err = JsonNodeFactory.instance.objectNode();
            err.put("status", status);
            err.put("error", ((ApiError) answer).getMessage());
            h.set("Content-Type", "application/json; charset=utf-8");
            bytes = mapper.writeValueAsBytes(err);
        } else {
            JsonNode out = resolve(((JsonNode) answer).deepCopy(), root(ex.getRequestHeaders()), System.currentTimeMillis());
            h.set("Content-Type", "application/json; charset=utf-8");
            bytes = mapper.writeValueAsBytes(out);
        }
        if (head) {
            h.set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendTone(HttpExchange ex, Tone tone, boolean head) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "audio/wav");
        h.set("Accept-Ranges", "bytes");
        long length = tone.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    from = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        to = Math.min(to, Long.parseLong(m.group(2)));
                    }
                }
                if (from >= length || from > to) {
                    h.set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                h.set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
        }
        long count = to - from + 1;
        if (head) {
            h.set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count);
        try (OutputStream out = ex.getResponseBody()) {
            tone.write(out, from, to);
        } catch (IOException e) {
            // the player closed the connection early (seek or stop)
        }
    }
}
