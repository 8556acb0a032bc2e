// The app's host here: Robolectric stands in for an Android device. The start command
// (mvn -q test -Dtest=Launcher) starts the feed server stand-in on its sample data, points the
// JVM's HTTPS proxy at it, trusts its certificate, builds MainActivity, lets each tab load and prints the names
// it lists.
package com.evvalor.livelinotamilhd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        Process server = startFeedServer("stubs/feed-server/data");
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println(pager.getAdapter().getPageTitle(i));
                for (String name : adapter(showTab(activity, i)).names) System.out.println("  " + name);
            }
        } finally {
            server.destroy();
        }
    }

    /** Starts FeedServer.java on dir, at a free port, points the JVM's HTTPS proxy at it and trusts its certificate. */
    static Process startFeedServer(String dir) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        Process server = new ProcessBuilder(java, "stubs/feed-server/FeedServer.java", dir, "" + freePort())
                .redirectErrorStream(true).start();
        String[] started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split("[ ,]+");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", started[4]);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(KeyStore.getInstance(new File(started[7]), "changeit".toCharArray()));
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return server;
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Shows tab i and waits until the feed of every tab on show is read (its progress bar gone). */
    static Fragment showTab(MainActivity activity, int i) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(i);
        for (Fragment tab : activity.getSupportFragmentManager().getFragments())
            waitFor(() -> tab.getView() == null || tab.getView().findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    static RecyclerView list(Fragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.linear_recyclerview);
    }

    static ChannelListAdapter adapter(Fragment tab) {
        return (ChannelListAdapter) list(tab).getAdapter();
    }

    /** Runs the main looper, moving its clock, until done or 20 s have passed. */
    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
