package com.fenvitor.player.library.managers.application;

import com.fenvitor.player.library.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest extends TestApp.WithServer {

    @Test
    public void aStationTheApplicationNoLongerListsFallsBackToItsFirstStation() throws Exception {
        assertTrue(TestApp.library());
        ApplicationManager.getInstance().setLastStationId("closed-station");
        assertEquals("city-fm", ApplicationManager.getLastStationId());
        assertEquals("city-fm", ApplicationManager.getInstance().getLastStation().getId());
    }
}
