/*
 * Checks that the pager holds three tabs with the expected titles and fragment classes. It then
 * checks how a failed feed fetch on the first tab is reported: with an error toast while a network
 * is reported as active, and with no toast when the active network is null.
 */
package com.evvalor.livelinotamilhd;

import static com.evvalor.livelinotamilhd.Launcher.showTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feeds here go through a proxy port where nothing listens: every fetch fails. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void proxyToNowhere() throws Exception {
        // These are JVM-wide system properties set before every test, so each HTTPS connection a
        // test opens later uses this proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        // freePort binds port 0 and closes the socket again, so the port it returns was free and
        // nothing is listening on it.
        System.setProperty("https.proxyPort", "" + Launcher.freePort());
    }

    @Test
    public void opensThreeTabsWithTheirFragments() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The count comes from the tab_titles array, so three entries are expected there.
        assertEquals(3, pager.getAdapter().getCount());
        Class<?>[] fragments = {MoviesFragment.class, DubsmashFragment.class, OthersFragment.class};
        String[] titles = {"Movies", "Dubsmash", "Others"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            assertEquals(fragments[i], showTab(activity, i).getClass());
        }
    }

    @Test
    public void failedFeedHidesProgressAndToasts() {
        // showTab returns only once the progress bar is GONE, so the failure has already been
        // handled when the toast is read.
        showTab(Robolectric.setupActivity(MainActivity.class), 0);
        assertEquals("Unexpected Error Occurs!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFeedToastsNothingWithoutNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, ConnectivityChecker.isConnected returns false, and in that case
        // the test expects no toast at all.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        showTab(Robolectric.setupActivity(MainActivity.class), 0);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
