package playerapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The player API stand-in computes its answers from its data files and the request.
 */
public class PlayerApiServerTest {

    private static String base;
    private final ObjectMapper mapper = new ObjectMapper();

    @BeforeClass
    public static void startServer() throws IOException {
        // a free port, so a server already running on 8089 does not get in the way
        base = PlayerApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        PlayerApiServer.stop();
    }

    private HttpURLConnection open(String method, String path, String user) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (user != null) {
            c.setRequestProperty("Accept-User", user);
        }
        return c;
    }

    private JsonNode get(String path, String user) throws IOException {
        HttpURLConnection c = open("GET", path, user);
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return mapper.readTree(in);
        }
    }

    @Test
    public void idSelectsTheEntry() throws IOException {
        assertEquals("Jazz Lounge", get("stations/jazz-lounge", null).path("name").asText());
        assertEquals("City FM", get("api/stations/city-fm", null).path("name").asText());
        assertEquals(404, open("GET", "stations/no-such-station", null).getResponseCode());

        JsonNode app = get("applications/radio-app", null);
        assertEquals(2, app.path("stations").size());
        assertEquals("jazz-lounge", app.path("stations").get(1).path("id").asText());
    }

    @Test
    public void offsetAndLimitPageTheTracks() throws IOException {
        JsonNode page = get("streams/cf-live-main/tracks?offset=8&limit=3", null);
        assertEquals(3, page.size());
        assertEquals("cf-t9", page.get(0).path("id").asText());
        assertEquals("cf-t11", page.get(2).path("id").asText());
        assertEquals(4, get("streams/cf-live-main/tracks?offset=8&limit=10", null).size());
        assertEquals(0, get("streams/cf-live-main/tracks?offset=20&limit=10", null).size());
        assertEquals(4, get("streams/jl-live-main/tracks?offset=0&limit=10", null).size());
    }

    @Test
    public void aPostedAnswerIsCounted() throws IOException {
        int before = count(get("polls/poll-city/stats", "listener-1"), "q1-a3");

        HttpURLConnection post = open("POST", "polls/poll-city/answers/q1-a3", "listener-1");
        assertEquals(204, post.getResponseCode());

        JsonNode stats = get("polls/poll-city/stats", "listener-1");
        assertEquals(before + 1, count(stats, "q1-a3"));
        assertEquals("q1-a3", stats.get(0).path("userAnswerId").asText());
        assertEquals("", get("polls/poll-city-q1", "listener-2").path("userAnswerId").asText());
        // a closed question takes no votes
        assertEquals(409, open("POST", "polls/poll-city/answers/q2-a1", "listener-1").getResponseCode());
    }

    @Test
    public void streamsPlayAudioTheServerMakes() throws IOException {
        JsonNode stream = get("stations/city-fm/channels", null).get(0).path("streams").get(0);
        String url = stream.path("url").asText();
        assertTrue(url, url.startsWith(base + "audio/"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Range", "bytes=0-11");
        assertEquals(206, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            String head = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
            assertTrue(head, head.startsWith("RIFF") && head.endsWith("WAVE"));
        }
    }

    private static int count(JsonNode polls, String answerId) {
        for (JsonNode poll : polls) {
            for (JsonNode answer : poll.path("answers")) {
                if (answer.path("id").asText().equals(answerId)) {
                    return answer.path("count").asInt();
                }
            }
        }
        throw new AssertionError("no answer " + answerId);
    }
}
