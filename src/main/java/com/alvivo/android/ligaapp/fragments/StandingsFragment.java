/*
 * Shows a league standings table with a label for one team's current position, loaded from a
 * locally stored JSON copy and refreshed from a remote text file. onCreateView styles the header,
 * then starts a RetrieveData task. The task first posts any stored copy to reload on the UI thread
 * (skipped on an explicit refresh), then calls DataUtils.refreshDataIfNeeded and reloads again
 * with any non-null result. The refresh button handed to refresh() is shared state: reload, or a
 * null refresh result, stops its spinning animation.
 */
package com.alvivo.android.ligaapp.fragments;

import android.graphics.Typeface;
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
import android.widget.TextView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.adapters.StandingsAdapter;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandingsFragment extends Fragment implements RefreshFragment {

    private View view;

    private ListView list;
    private StandingsAdapter adapter;
    private ImageCache imageCache;
    private TextView posActual;
    private Button refresh;

    /**
     * Name passed to DataUtils both when reading the stored copy and when refreshing it.
     */
    private String localFile = "standings";
    private String dataUrl = "http://data.example/liga-app/data/posiciones.txt";
    /**
     * Last argument of refreshDataIfNeeded on normal loads; an explicit refresh passes 0 instead.
     */
    private int interval = 3600;

    /**
     * The no-argument constructor uses the instance from ImageCache.getInstance(), so fragments
     * built this way share it.
     */
    public StandingsFragment() {
        this(ImageCache.getInstance());
    }

    public StandingsFragment(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_standings, container, false);

        list = (ListView) view.findViewById(R.id.standingsList);
        
        
        posActual = (TextView) view.findViewById(R.id.pos_actual);
        posActual.setTypeface(AppFonts.getFuturaBook(getActivity().getAssets()));



        /** CABECERA **/

        Typeface fb = AppFonts.getFuturaBook(getActivity().getAssets());

        ((TextView) view.findViewById(R.id.posicion)).setTypeface(fb);
        ((TextView) view.findViewById(R.id.nombre)).setTypeface(fb);
        ((TextView) view.findViewById(R.id.pj)).setTypeface(fb);
        ((TextView) view.findViewById(R.id.pg)).setTypeface(fb);
        ((TextView) view.findViewById(R.id.pe)).setTypeface(fb);
        ((TextView) view.findViewById(R.id.pp)).setTypeface(fb);
        ((TextView) view.findViewById(R.id.gdif)).setTypeface(fb);
        ((TextView) view.findViewById(R.id.pts)).setTypeface(fb);

        /** FIN CABECERA **/


        new RetrieveData(false).execute("");

        return view;
    }

    @Override
    public void refresh(Button refresh) {
        this.refresh = refresh;
        // The rotation stays on the button until the load ends, so the spinner marks an
        // explicit refresh still in progress.
        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.layout.rotate);
        this.refresh.startAnimation(rotate);
        new RetrieveData(true).execute("");
    }

    /**
     * Runs in two steps: show the stored copy, then show the refreshed data. The refresh flag
     * decides whether the first step runs and which age limit is passed.
     */
    private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

        boolean isRefresh = false;

        public RetrieveData(boolean refresh) {
            isRefresh = refresh;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Reads the stored copy on the background thread, so the table can fill before the
            // remote check returns.
            final JSONObject json = DataUtils.getLocalData(getActivity(), localFile);
            if (json != null && !isRefresh) {

                try {
                    // reload touches views, so it must run on the UI thread. The catch also
                    // absorbs the NullPointerException raised when getActivity() returns null
                    // after the fragment has been detached.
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
            // The returned object becomes onPostExecute's result. A refresh passes 0, while a
            // normal load passes interval (3600).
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
     * Turns the standings array into adapter rows and finds the 1-based row whose sigla is "LDA".
     * Example: 20 rows with "LDA" at index 4 gives position 5. If the array key is missing, rows
     * stays empty and the label shows the default 1.
     */
    private void reload(JSONObject json){

        JSONObject[] rows = {};

        int position = 1;

        try {
            JSONArray array = json.getJSONArray(ServerKeys.POSICIONES.value);
            rows = new JSONObject[array.length()];

            if (array != null && array.length() > 0) {
                for (int x = 0; x < array.length(); x++) {
                    rows[x] = array.getJSONObject(x);

                    // The match ignores case. Because the loop keeps going after a match, a
                    // repeated sigla leaves the last match's position.
                    if ("LDA".equalsIgnoreCase(rows[x].getString(ServerKeys.SIGLA.value))) {
                        position = x + 1;
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // A new adapter replaces the old one on each reload, so the cached display is fully
        // swapped for the fresh one.
        adapter = new StandingsAdapter(getActivity(), imageCache, rows);
        list.setAdapter(adapter);
        posActual.setText(String.valueOf(position));

        // With a refresh, the stored copy is not shown, so the spinner stops only when fresh data
        // is shown here or when onPostExecute gets null.
        if (refresh != null)
            refresh.clearAnimation();
    }

}
