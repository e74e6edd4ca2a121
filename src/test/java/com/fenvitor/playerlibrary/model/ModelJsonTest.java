/*
 * Plain JUnit tests that read model JSON with a Jackson mapper rebuilt before each test. Unknown
 * properties are ignored and nulls are left out when writing. Each test parses a JSON string and
 * checks a different part of the model. The parts are subclasses chosen by a "type" property, a
 * stream's link back to its owning channel, defaults for absent or null fields, and dates read
 * from numbers or ISO strings.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Reads the model with a mapper set up as ANRetrofit sets up its own.
 */
public class ModelJsonTest {

    /**
     * Rebuilt in setUp, so no test sees settings or cached state from another.
     */
    private ObjectMapper mapper;

    @Before
    public void setUp() {
        mapper = new ObjectMapper();
        // Without this, the "unknown":1 field in the ad-config JSON would make readValue throw.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Fields that are null are omitted from written JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    @Test
    public void adConfigsBecomeTheClassTheTypeNames() throws Exception {
        // Each ad object's "type" value picks its class, e.g. "AdmobBannerConfig" yields an
        // AdmobBannerConfig, whether the object sits in a list, a map, or a map of lists.
        StationAdConfig config = mapper.readValue("{"
                + "\"stationAds\":[{\"type\":\"AdmobBannerConfig\",\"id\":\"b1\",\"adUnit\":\"u1\",\"size\":\"SMALL\"},"
                + "{\"type\":\"DFPVastConfig\",\"id\":\"v1\",\"adUnit\":\"http://tag\",\"triggers\":[\"PLAY\"],\"rate\":60}],"
                + "\"viewAds\":{\"view1\":{\"type\":\"MGIDBannerConfig\",\"id\":\"m1\",\"adUnit\":\"42\",\"size\":\"LARGE\",\"placement\":\"PROGRAM_LIST\"}},"
                + "\"channelAds\":{\"c1\":[{\"type\":\"InstreamaticInterstitialConfig\",\"id\":\"i1\",\"adUnit\":\"1063\",\"triggers\":[\"NAVIGATION\"]}]},"
                + "\"dfpKeyTags\":{\"genre\":\"rock\"},\"unknown\":1}", StationAdConfig.class);

        AdvertisingConfig banner = config.getStationAds().get(0);
        assertEquals(AdmobBannerConfig.class.getName(), banner.getClass().getName());
        assertEquals(LayoutAdConfig.SizeEnum.SMALL, ((BannerAdConfig) banner).getSize());
        AdvertisingConfig vast = config.getStationAds().get(1);
        assertTrue(vast instanceof DFPVastConfig);
        // The JSON number 60 is read into an Integer rate.
        assertEquals(Integer.valueOf(60), ((TriggeredAdConfig) vast).getRate());
        MGIDBannerConfig view = (MGIDBannerConfig) config.getViewAds().get("view1");
        assertEquals(LayoutAdConfig.PlacementEnum.PROGRAM_LIST, view.getPlacement());
        TriggeredAdConfig interstitial = (TriggeredAdConfig) config.getChannelAds().get("c1").get(0);
        assertEquals("InstreamaticInterstitialConfig", interstitial.getClass().getSimpleName());
        assertEquals(TriggeredAdConfig.TriggersEnum.NAVIGATION, interstitial.getTriggers().get(0));
        // streamAds is absent from the JSON, yet the getter gives an empty collection rather than
        // null.
        assertTrue(config.getStreamAds().isEmpty());
        assertEquals("rock", config.getDfpKeyTags().get("genre"));
    }

    @Test
    public void streamsOfAChannelKnowTheirChannel() throws Exception {
        List<Channel> channels = mapper.readValue("[{\"id\":\"c1\",\"premiumContent\":null,"
                        + "\"streams\":[{\"id\":\"s1\",\"live\":true,\"type\":\"MP4\",\"creationTime\":1700000000000}]}]",
                new TypeReference<List<Channel>>() { });

        Channel channel = channels.get(0);
        Stream stream = channel.getStreams().get(0);
        // assertSame: the stream's channel is the very instance parsed around it, linked during
        // reading.
        assertSame(channel, stream.getChannel());
        assertTrue(stream.getLive());
        // A JSON null for premiumContent reads back as false.
        assertFalse(channel.getPremiumContent());
        assertEquals(Stream.TypeEnum.MP4, stream.getType());
        // Epoch milliseconds become a Date with the same time value.
        assertEquals(1700000000000L, stream.getCreationTime().getTime());
        // The channel link is not written out, so writing a stream does not pull in its channel.
        assertFalse(mapper.writeValueAsString(stream).contains("channel"));
    }

    @Test
    public void scheduleReadsDatesAndItsStream() throws Exception {
        // startTime is epoch millis (1000) while endTime is an ISO string; 1970-01-01T00:00:02Z
        // equals 2000 ms.
        List<ProgramSchedule> schedule = mapper.readValue("[{\"showTitle\":\"Morning\",\"imageURL\":\"\","
                        + "\"startTime\":1000,\"endTime\":\"1970-01-01T00:00:02Z\",\"streamId\":\"s1\",\"stream\":{\"id\":\"s1\"}}]",
                new TypeReference<List<ProgramSchedule>>() { });

        ProgramSchedule show = schedule.get(0);
        // An empty imageURL stays "" and is not turned into null.
        assertEquals("", show.getImageURL());
        assertEquals(1000L, show.getStartTime().getTime());
        assertEquals(2000L, show.getEndTime().getTime());
        assertEquals("s1", show.getStream().getId());
        // A stream read on its own, outside a channel's streams list, has no channel set.
        assertNull(show.getStream().getChannel());
    }
}
