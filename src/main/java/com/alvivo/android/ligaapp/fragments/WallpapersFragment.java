/*
 * Lists wallpaper entries from a stored JSON copy that is refreshed from a remote file. It follows
 * the same two-step RetrieveData flow as the standings screen: show the stored copy unless
 * refreshing, then show any non-null result of DataUtils.refreshDataIfNeeded. The refresh button
 * passed to refresh() is kept so reload or a null result can stop its animation. Tapping a row
 * opens ImageViewerActivity with that row's JSON text.
 */
package com.alvivo.android.ligaapp.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alvivo.android.ligaapp.ImageViewerActivity;
import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.adapters.WallpapersAdapter;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpapersFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshFragment {

    private View view;

    private ListView listView;
    private WallpapersAdapter adapter;
    private ImageCache imageCache;

    /**
     * Name passed to DataUtils for both the stored read and the refresh call.
     */
    private String localFile = "wallpapers";
    private String dataUrl = "https://storage.googleapis.com/liga-data/wallpapers.txt";
    /**
     * Passed on normal loads. An explicit refresh passes 0 instead.
     */
    private int interval = 86400;

    private Button refresh;

    public WallpapersFragment() {
        this(ImageCache.getInstance());
    }

    public WallpapersFragment(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wallpapers, container, false);

        listView = (ListView) view.findViewById(R.id.wallpapers);

        // Initial load without a refresh, so the stored copy is shown first when one exists.
        new RetrieveData(false).execute("");

        return view;
    }

    @Override
    public void refresh(Button refresh) {
        this.refresh = refresh;
        // The spinning button is stopped when the load ends, so it keeps spinning until then.
        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.layout.rotate);
        this.refresh.startAnimation(rotate);
        new RetrieveData(true).execute("");
    }

    private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

        /**
         * When true, the stored copy is not shown and an age limit of 0 is passed to the refresh
         * call.
         */
        boolean isRefresh = false;

        public RetrieveData(boolean refresh) {
            isRefresh = refresh;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Reading the stored copy off the UI thread lets the list show before the remote check
            // returns.
            final JSONObject json = DataUtils.getLocalData(getActivity(), localFile);
            if (json != null && !isRefresh) {

                try {
                    // Runs reload on the UI thread because it sets the adapter. The catch also
                    // covers a null getActivity() after detach.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reload(json);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // This value becomes onPostExecute's result.
            return DataUtils.refreshDataIfNeeded(getActivity(), dataUrl, localFile, (isRefresh) ? 0 : interval);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {

            if (result != null) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reload(result);
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } else if (refresh != null) {
                // Nothing new arrived, so only the refresh spinner is stopped.
                refresh.clearAnimation();
            }
        }
    }

    /**
     * Builds adapter rows from the wallpapers array. A missing key or an empty array leaves rows
     * empty, so the list is cleared. Example: a 3-entry array gives 3 rows in order.
     */
    private void reload(JSONObject json){

        JSONObject[] rows = {};

        try {
            JSONArray array = json.getJSONArray(ServerKeys.WALLPAPERS.value);

            if (array != null && array.length() > 0) {
                // The array is sized only after the non-empty check, so an empty array keeps the
                // zero-length default.
                rows = new JSONObject[array.length()];

                for (int x = 0; x < array.length(); x++) {
                    rows[x] = array.getJSONObject(x);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // A new adapter is built on every reload, replacing the rows from any earlier display.
        adapter = new WallpapersAdapter(getActivity(), imageCache, rows);
        listView.setAdapter(adapter);
        // The click listener is registered only after an adapter is set, so onItemClick always has
        // an adapter to read from.
        listView.setOnItemClickListener(this);

        // Ends the spinner started by refresh() once data is on screen.
        if (refresh != null)
            refresh.clearAnimation();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row's JSONObject from the adapter currently set.
        JSONObject item = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        // The whole row is passed as JSON text under the key "Image".
        intent.putExtra("Image", item.toString());
        startActivity(intent);
    }
}
