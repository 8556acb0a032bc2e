/*
 * Fetches the "movies" array of a remote JSON feed once and shows it in a scrolling list that
 * grows in batches. onCreateView inflates the layout, starts FetchMoviesTask and binds a
 * ChannelListAdapter to the names, images and links lists. After the background download,
 * parseResponse fills the all* lists with every entry, puts the first loadedCount into the display
 * lists, refreshes the adapter and then attaches the scroll listener. Scrolling to the last item
 * calls loadMoreItems, which appends up to ten further entries after a pause.
 */
package com.evvalor.livelinotamilhd;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviesFragment extends android.support.v4.app.Fragment {
    /**
     * Entries currently handed to the adapter, kept as three index-aligned lists.
     */
    ArrayList<String> names, images, links;
    /**
     * Full feed contents in feed order; the source for every batch appended by loadMoreItems.
     */
    ArrayList<String> allNames, allImages, allLinks;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ChannelListAdapter adapter;
    private RelativeLayout loadingLayout;
    /**
     * loadedCount counts entries already shown, starting at 14 and growing by up to ten per batch;
     * pageSize is only given to the adapter.
     */
    int loadedCount = 14, pageSize = 2;
    ProgressBar progressBar;
    int firstVisibleItem, totalItemCount, visibleItemCount;
    private boolean canLoadMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab5,container,false);
        initViews();
        progressBar = (ProgressBar)rootView.findViewById(R.id.pbHeaderProgress);

        allNames = new ArrayList<>();
        allImages = new ArrayList<>();
        allLinks = new ArrayList<>();

        names = new ArrayList<>();
        images = new ArrayList<>();
        links = new ArrayList<>();

        NativeExpressAdView nadView = (NativeExpressAdView) rootView.findViewById(R.id.nadView);
        nadView.loadAd(new AdRequest.Builder().build());

        // The task's onPostExecute runs on the main thread, so it cannot run until this method has
        // returned and the adapter below is assigned.
        MoviesFragment.FetchMoviesTask fetchTask = new MoviesFragment.FetchMoviesTask();
        fetchTask.execute();

        // parseResponse and loadMoreItems append to these lists and then call notifyDataSetChanged
        // on this adapter.
        adapter = new ChannelListAdapter(getActivity(),names,images, links, pageSize);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    private void initViews(){
        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView)rootView.findViewById(R.id.linear_recyclerview) ;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void setupScrollListener(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Re-arms loading when a new drag begins, so each gesture triggers at most one
                // batch.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) canLoadMore = true;

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();

                // Fires when the last item is on screen, e.g. first visible 20 plus 4 children
                // equals 24 items.
                if (canLoadMore && firstVisibleItem + visibleItemCount == totalItemCount) {
                    canLoadMore = false;
                    // Skips scheduling once the display lists have caught up with the full feed.
                    if (allNames.size() != names.size())
                        loadMoreItems();
                }
            }
        });
    }

    private void loadMoreItems(){
        loadingLayout.setVisibility(View.VISIBLE);
        // Created on the main thread, this Handler runs the batch there after 2000 ms while the
        // loading layout is shown.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bound is taken before loadedCount starts growing: with 19 entries, a batch
                // from 14 would stop at 24 but breaks at 19, leaving loadedCount at 19.
                int last = loadedCount + 10;
                for (int i = loadedCount; i < last; i++) {
                    if (i >= allNames.size()) break;
                    String name  = allNames.get(i);
                    String image = allImages.get(i);
                    String link  = allLinks.get(i);
                    names.add(name);
                    images.add(image);
                    links.add(link);
                    loadedCount++;
                }
                adapter.notifyDataSetChanged();
                loadingLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }


    /**
     * Background download of the feed, whose text is passed to parseResponse back on the main
     * thread.
     */
    private class FetchMoviesTask extends AsyncTask<String, Void, String> {
        HttpURLConnection connection;
        URL url = null;

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String response) {
            parseResponse(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String download(String... params) {
            try {
                url = new URL("https://shows-feed.example/tamil-shows/emovies.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                // construct and open connection
                connection = (HttpURLConnection) url.openConnection();
                // Reads time out after 15 seconds and connecting after 30, both reported as an
                // IOException.
                connection.setReadTimeout(15000 /* milliseconds */);
                connection.setConnectTimeout(30000 /* milliseconds */);
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                int responseCode = connection.getResponseCode();
                // A non-200 status returns "unsuccessful" instead of a body; that text, like an
                // exception's toString, fails JSON parsing later.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    StringBuilder result = new StringBuilder();
                    InputStream is = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    while ((line = br.readLine()) != null) result.append(line);
                    // The body is one string with line breaks removed, which keeps valid JSON
                    // valid.
                    return result.toString();
                }
                else return "unsuccessful";
            }
            catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            finally {
                // Disconnects after the status check, the read, or an IOException alike.
                connection.disconnect();
            }
        }

        protected void parseResponse(String response) {
            // Hiding the spinner first means it goes away even when parsing fails.
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jArray = json.getJSONArray("movies");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject channel = jArray.getJSONObject(i);
                    String name = channel.getString("name");
                    String img = channel.getString("img");
                    String link = channel.getString("link");

                    // Entries below loadedCount (14 here, since no batch can run before the
                    // listener exists) are shown immediately.
                    if (i < loadedCount) {
                        names.add(name);
                        images.add(img);
                        links.add(link);
                    }
                    allNames.add(name);
                    allImages.add(img);
                    allLinks.add(link);
                }
                adapter.notifyDataSetChanged();
                // Installed only once the all* lists hold the feed, so loadMoreItems always has
                // entries to copy from.
                setupScrollListener();
            }
            catch (JSONException e) {
                // Reached for an error string or a missing key, skipping the refresh and listener;
                // the toast is shown only when ConnectivityChecker reports a connection.
                if (ConnectivityChecker.getInstance(getActivity()).isConnected())
                    Toast.makeText(getActivity(),"Unexpected Error Occurs!!!",Toast.LENGTH_LONG).show();
            }
        }
    }

}
