/*
 * Runs the app under Robolectric against a local feed server started on JSON feeds written into a
 * temp directory for each test. It checks the first page of names on each tab, the rows added
 * after a drag to the end of the list, and the link a tapped row opens.
 */
package com.evvalor.livelinotamilhd;

import static com.evvalor.livelinotamilhd.Launcher.adapter;
import static com.evvalor.livelinotamilhd.Launcher.list;
import static com.evvalor.livelinotamilhd.Launcher.showTab;
import static com.evvalor.livelinotamilhd.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app against the feed server stand-in, on feeds written here: 30 movies, 20 of each other kind.
 * The stand-in answers only TLS, so a feed fetched over plain HTTP lists nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Each pair holds the feed's file name under tamil-shows, without .php, and the JSON key that
     * is also the item name prefix; index f is also the tab position it is checked on.
     */
    static final String[][] FEEDS = {{"emovies", "movies"}, {"fdubsmash", "dubsmash"}, {"gothers", "others"}};
    Process server;
    MainActivity activity;

    @Before
    public void startServerAndApp() throws Exception {
        Path dir = Files.createTempDirectory("feeds");
        Files.createDirectories(dir.resolve("tamil-shows"));
        // Every item's img URL names this file, so the first test can wait for a real drawable.
        Files.copy(Paths.get("stubs/feed-server/data/placeholder.png"), dir.resolve("placeholder.png"));
        for (int f = 0; f < 3; f++) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < (f == 0 ? 30 : 20); i++)
                items.append(i == 0 ? "" : ",").append(String.format("{\"name\":\"%s %d\",\"img\":\"https://shows-feed.example/placeholder.png\","
                        + "\"link\":\"http://shows-feed.example/%1$s/%2$d\"}", FEEDS[f][1], i));
            // For f = 1 this writes tamil-shows/fdubsmash.php holding an object whose dubsmash key
            // lists the 20 items.
            Files.write(dir.resolve("tamil-shows/" + FEEDS[f][0] + ".php"), ("{\"" + FEEDS[f][1] + "\":[" + items + "]}").getBytes());
        }
        // This also sets the JVM's HTTPS proxy and default TLS trust, so it runs before the
        // activity is built and every later fetch goes through this server.
        server = Launcher.startFeedServer(dir.toString());
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stopServer() {
        // Each test starts its own server process, so each one is ended here.
        server.destroy();
    }

    /**
     * For example, names("movies", 3) gives movies 0, movies 1 and movies 2, in the same form as
     * the feed items.
     */
    static List<String> names(String kind, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(kind + " " + i);
        return names;
    }

    @Test
    public void eachTabListsTheFirst14NamesOfItsFeed() {
        for (int f = 0; f < 3; f++) {
            Fragment tab = showTab(activity, f);
            // The whole list is compared, so the tab must hold exactly 14 names, not all 30 or 20
            // in its feed.
            assertEquals(names(FEEDS[f][1], 14), adapter(tab).names);
            assertEquals(FEEDS[f][1] + " 0", ((TextView) list(tab).getChildAt(0).findViewById(R.id.channel_name)).getText().toString());
        }
        ImageView image = (ImageView) list(showTab(activity, 0)).getChildAt(0).findViewById(R.id.channel_image);
        // Picasso decodes off the main thread, so the test polls until the drawable arrives.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void dragToTheLastRowLoadsTenMoreAfterTwoSeconds() {
        Fragment tab = showTab(activity, 0);
        RecyclerView list = list(tab);
        View loading = tab.getView().findViewById(R.id.loadItemsLayout_recyclerView);
        long now = SystemClock.uptimeMillis();
        // A down at y 300 followed by a move to y 100 is an upward drag, which the test expects to
        // come before any more rows load.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        // Row 13 is the last of the 14 rows shown.
        list.scrollToPosition(13);
        // idle runs pending main-looper tasks without advancing the clock, so the loading row
        // shows but the two-second delay has not yet passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 14 shown plus 10 loaded gives movies 0 to movies 23.
        assertEquals(names("movies", 24), adapter(tab).names);
        assertEquals(View.GONE, loading.getVisibility());

        list.scrollToPosition(23); // no drag first: nothing more loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Stays at 24 of the 30 movies written.
        assertEquals(24, adapter(tab).getItemCount());
    }

    @Test
    public void tapOnARowOpensItsLink() {
        // Child 2 on tab 1 is the row for dubsmash 2.
        list(showTab(activity, 1)).getChildAt(2).performClick();
        // Robolectric records the intent instead of starting another activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://shows-feed.example/dubsmash/2", intent.getDataString());
    }
}
