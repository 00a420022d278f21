/*
 * Shows JSON-described content inside the layout's scroll view through JsonContentScrollView.
 * onCreateView builds that view, then starts RetrieveData. RetrieveData posts any stored copy to
 * reload, then calls DataUtils.refreshDataIfNeeded with an interval of 86400. It shows the result
 * again when the result is non-null. There is no manual refresh path, so every load uses that
 * interval.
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

public class TitulosFragment extends Fragment {

    private ScrollView scroll;
    private JsonContentScrollView content;
    private ImageCache imageCache;

    private String localFile = "titulos";
    private String dataUrl = "https://storage.googleapis.com/liga-data/titulos.txt";
    private int interval = 86400;

    /**
     * Captured once in onCreateView, so the background task uses this Activity instead of asking
     * getActivity() each time, which can return null after detach.
     */
    private Activity context;

    public TitulosFragment() {
        this(ImageCache.getInstance());
    }

    public TitulosFragment(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_titulos, container, false);

        context = getActivity();

        scroll = (ScrollView) view.findViewById(R.id.scrollView);
        // content must exist before the task starts, because every reload goes through it.
        content = new JsonContentScrollView(getActivity(), scroll, imageCache);
        content.setHasPadding(false);

        new RetrieveData().execute("");

        return view;
    }

    private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            // The stored copy is read off the UI thread and shown first, so content appears before
            // the remote check finishes.
            final JSONObject json = DataUtils.getLocalData(context, localFile);
            if (json != null) {

                try {
                    // loadContent changes views, so the stored copy is handed to the UI thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reload(json);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            return DataUtils.refreshDataIfNeeded(context, dataUrl, localFile, interval);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {

            // A null result leaves whatever the stored copy already displayed.
            if (result != null) {
                try {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reload(result);
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Always reached on the UI thread, either through runOnUiThread or from onPostExecute.
     */
    private void reload(JSONObject json){
        content.loadContent(json);
    }

}
