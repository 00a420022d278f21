/*
 * Shows the season's matches in a list. On view creation a background task first shows any locally
 * stored copy of the data, then asks DataUtils.refreshDataIfNeeded for newer data and rebuilds the
 * list when a non-null result comes back. reload merges the past and future match arrays into one
 * array and scrolls the list to the boundary between them. refresh(Button) forces a download and
 * spins the given button until reload, or a null result, stops it.
 */
package com.alvivo.android.ligaapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.adapters.CalendarAdapter;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment implements RefreshFragment {

    private View view;

    private CalendarAdapter adapter;
    private ImageCache imageCache;

    private ListView calendarList;
    private Button refresh;

    /**
     * Name of the local file that holds the last downloaded data; it is read first and passed to
     * refreshDataIfNeeded.
     */
    private String localFile = "calendar";
    private String dataUrl = "http://app-server.example/getCalendario";
    /**
     * Maximum age passed to refreshDataIfNeeded for ordinary loads; a user refresh passes 0
     * instead.
     */
    private int interval = 3600;

    /**
     * Uses the shared ImageCache instance, so match images are cached across screens.
     */
    public CalendarFragment() {
        this(ImageCache.getInstance());
    }

    public CalendarFragment(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar, container, false);

        calendarList = (ListView) view.findViewById(R.id.calendarList);

        // Not a forced refresh, so stored data is shown at once while the download check runs.
        new RetrieveData(false).execute("");

        return view;
    }

    @Override
    public void refresh(Button button) {
        // Kept in a field so that reload or onPostExecute can stop this button's animation later.
        refresh = button;
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.layout.rotate);
        refresh.startAnimation(animation);
        new RetrieveData(true).execute("");
    }

    /**
     * Rebuilds the adapter from one server response; if a JSONException is thrown before the array
     * is sized, the list gets an empty array and position stays 0.
     */
    private void reload(JSONObject json) {
        JSONObject[] partidos = new JSONObject[0];
        int position = 0;
        try {
            JSONObject calendarJson = json.getJSONObject(ServerKeys.CALENDARIO.value);
            JSONArray pasadoJson = calendarJson.getJSONArray(ServerKeys.PASADO.value);
            JSONArray futuroJson = calendarJson.getJSONArray(ServerKeys.FUTURO.value);
            // Past matches are copied first and future ones after them, so 3 past and 2 future
            // give 5 entries with the future matches at indexes 3 and 4.
            partidos = new JSONObject[pasadoJson.length() + futuroJson.length()];
            int count = 0;
            if (pasadoJson != null && pasadoJson.length() > 0) {
                // Number of past matches, used below to place the list at the last one.
                position = pasadoJson.length();
                for (int i = 0; i < pasadoJson.length(); i++, count++) {
                    partidos[count] = pasadoJson.getJSONObject(i);
                }
            }
            if (futuroJson != null && futuroJson.length() > 0) {
                for (int i = 0; i < futuroJson.length(); i++, count++) {
                    partidos[count] = futuroJson.getJSONObject(i);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        adapter = new CalendarAdapter(getActivity(), imageCache, partidos);
        calendarList.setAdapter(adapter);

        // With 3 past matches this selects index 2, so the most recent played match is at the top
        // with the upcoming ones below it.
        calendarList.setSelection(position - 1);

        // Only set once refresh(Button) has been called; the initial load has no button to stop.
        if (refresh != null) {
            refresh.clearAnimation();
        }
    }

    private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

        /**
         * True for a user refresh, which skips showing stored data and forces a download.
         */
        boolean isRefresh = false;

        public RetrieveData(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            // Stored data is read on the worker thread but handed to reload through runOnUiThread,
            // because reload changes views.
            final JSONObject json = DataUtils.getLocalData(getActivity(), localFile);
            if (json != null && !isRefresh) {
                try {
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
            // A max age of 0 makes the refresh unconditional; the result goes to onPostExecute.
            return DataUtils.refreshDataIfNeeded(getActivity(), dataUrl, localFile, isRefresh ? 0 : interval);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // A null result leaves the cached view in place and only stops a refresh spinner.
            if (result != null) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            reload(result);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (refresh != null) {
                refresh.clearAnimation();
            }
        }
    }

}
