/*
 * Tests RealmStationManager's favourites and recents on its shared singleton store. Each test
 * instance gets a random UUID prefix for its station ids. ids() keeps only records carrying that
 * prefix and strips it, so records left in the store by other tests do not change the expected
 * lists. setUp calls init and takes the instance before each test.
 */
package com.fenvitor.player.library.managers.directory;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealmStationManagerTest {

    private RealmStationManager manager;
    /**
     * Random for each test instance, so ids such as "a" never meet the same ids from an earlier
     * run in the shared store.
     */
    private final String prefix = UUID.randomUUID().toString();

    @Before
    public void setUp() {
        RealmStationManager.init(RuntimeEnvironment.getApplication());
        manager = RealmStationManager.getInstance();
    }

    private List<String> ids(List<RealmStationManager.StationRecord> records) {
        List<String> ids = new ArrayList<>();
        for (RealmStationManager.StationRecord record : records) {
            if (record.getStationId().startsWith(prefix)) {
                // Strips the prefix, so the assertions can compare short names such as "a" and
                // "b".
                ids.add(record.getStationId().substring(prefix.length()));
            }
        }
        return ids;
    }

    @Test
    public void changingTheFavouriteStatusTogglesItAndTellsTheListOwner() {
        List<String> changed = new ArrayList<>();
        Subscription subscription = manager.observeChanges().subscribe(changed::add);

        manager.changeFavouriteStatus(prefix + "a");
        manager.changeFavouriteStatus(prefix + "b");
        manager.changeFavouriteStatus(prefix + "a");
        // The main looper is idled before unsubscribing, so changes posted to the main thread
        // still reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        subscription.unsubscribe();

        assertFalse(manager.isFavourite(prefix + "a"));
        assertTrue(manager.isFavourite(prefix + "b"));
        assertEquals(Collections.singletonList("b"), ids(manager.getFavourites()));
        // Three calls give three notifications, one for each call, even though "a" ends where it
        // started.
        assertEquals(3, changed.size());
    }

    @Test
    public void recentsAreNewestFirstAndReopeningMovesAStationToTheFront() {
        manager.addToRecent(prefix + "a");
        manager.addToRecent(prefix + "b");
        manager.addToRecent(prefix + "c");
        manager.addToRecent(prefix + "a");

        // Adding a, b, c, then a again gives [a, c, b]: the repeat moves "a" to the front with no
        // duplicate entry.
        assertEquals(Arrays.asList("a", "c", "b"), ids(manager.getRecents()));
        // Adding to recents leaves the favourite flag unset.
        assertFalse(manager.getRecord(prefix + "a").isFavourite());
    }
}
