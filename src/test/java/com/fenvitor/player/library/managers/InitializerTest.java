package com.fenvitor.player.library.managers;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playerapi.PlayerApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitializerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        PlayerApiServer.stop();
    }

    @Test
    public void initializeCreatesTheManagersTheRequestsAndAdsNeedBeforeLoading() {
        if (Initializer.getInstance() == null) {
            Initializer.initialize(RuntimeEnvironment.getApplication());
        }
        // the request interceptors and AdsManager's constructor use these without checks
        assertNotNull(RetrofitUtils.getInstance());
        assertNotNull(ProfileManager.getInstance());
        assertNotNull(LocalizationManager.getInstance());
        assertNotNull(AppStateManager.getInstance());
        assertNotNull(PlayerManager.getInstance());
        assertNotNull(AdsManager.getInstance());
        assertNotNull(StringsManager.getInstance());
    }

    @Test
    public void successMeansTheApplicationIsLoadedAndLateSubscribersGetIt() throws Exception {
        assertTrue(Started.library());
        assertTrue(Initializer.getInstance().isInitialized());
        assertNotNull(ApplicationManager.getInstance().getApplication());
        assertTrue(Started.outcome());
    }

    @Test
    public void retryAfterAFailedLoadLoadsTheApplication() throws Exception {
        assertTrue(Started.library());
        PlayerApiServer.stop();
        RetrofitUtils.getInstance().getRetrofitCache().evictAll();
        Initializer.getInstance().retryInitialization();
        assertFalse(Started.outcome());
        assertFalse(Initializer.getInstance().isInitialized());

        PlayerApiServer.start(PlayerApiServer.DEFAULT_PORT);
        Initializer.getInstance().retryInitialization();
        assertTrue(Started.outcome());
        assertTrue(Initializer.getInstance().isInitialized());
    }

    @Test
    public void cleanAndRetryLoadTheTextsOfTheNewLanguage() throws Exception {
        assertTrue(Started.library());
        try {
            LocalizationManager.getInstance().setLanguage("es");
            Initializer.clean();
            Initializer.getInstance().retryInitialization();
            assertTrue(Started.outcome());
            assertEquals("Idioma", StringsManager.getInstance().getString(R.string.an_language));
        } finally {
            LocalizationManager.getInstance().setLanguage("en");
            Initializer.clean();
            Initializer.getInstance().retryInitialization();
            Started.outcome();
        }
    }
}
