/*
 * Stadium page: JSON content is rendered into a scroll view by JsonContentScrollView. A background
 * task shows the locally stored copy at once, then asks refreshDataIfNeeded for newer data and
 * renders that too when the result is not null. There is no manual refresh, so a download happens
 * only when the stored copy is older than interval.
 */
package com.alvivo.android.ligaapp.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.JsonContentScrollView;

import org.json.JSONObject;

public class EstadioFragment extends Fragment {

    /**
     * Kept so the background task can read files and post to the UI thread through this activity.
     */
    private Activity context;

    private ScrollView scroll;
    private JsonContentScrollView content;

    private ImageCache imageCache;

    private String localFile = "estadio";
    private String dataUrl = "https://files.example/team-data/estadio.txt";
    private int interval = 86400;

    /**
     * Uses the shared ImageCache instance for images in the content.
     */
    public EstadioFragment() {
        this(ImageCache.getInstance());
    }

    public EstadioFragment(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_estadio, container, false);

        context = getActivity();
        scroll = (ScrollView) view.findViewById(R.id.scrollView);
        // Built before the task starts, because reload calls into it from the UI thread.
        content = new JsonContentScrollView(getActivity(), scroll, imageCache);

        new RetrieveData().execute("");

        return view;
    }

    /**
     * Each call loads the whole document again into the same scroll view.
     */
    private void reload(JSONObject json) {
        content.loadContent(json);
    }

    private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... urls) {
            // Stored data is always shown first when it exists, since this screen has no forced
            // refresh.
            final JSONObject json = DataUtils.getLocalData(context, localFile);
            if (json != null) {
                try {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            reload(json);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Downloads only when the stored copy is older than interval; a null result means
            // nothing new arrived.
            return DataUtils.refreshDataIfNeeded(context, dataUrl, localFile, interval);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // On null, the stored content already on screen stays as it is.
            if (result != null) {
                try {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            reload(result);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

}
