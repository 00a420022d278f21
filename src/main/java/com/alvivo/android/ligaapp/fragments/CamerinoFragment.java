/*
 * Shows the squad list, players followed by technical staff, from one JSON document. The stored
 * copy is shown first and then refreshed when older than interval, the same way as the calendar. A
 * refresh button placed in the custom action bar forces a download, and it spins during every load
 * until reload or a null result stops it. Tapping a row opens CamerinoDetailsActivity with that
 * row's JSON text. onAttach reads the section number argument, so instances must come from
 * newInstance and be hosted by HomeActivity.
 */
package com.alvivo.android.ligaapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.CamerinoDetailsActivity;
import com.alvivo.android.ligaapp.HomeActivity;
import com.alvivo.android.ligaapp.LigaApplication;
import com.alvivo.android.ligaapp.NavigationDrawerFragment;
import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.adapters.CamerinoAdapter;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamerinoFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Argument key for the drawer section number that is reported to HomeActivity on attach.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private CamerinoAdapter adapter;
    private Activity context;
    private ImageCache imageCache;

    private ListView list;
    private Button refresh;

    private String localFile = "camerino";
    private String dataUrl = "https://files.example/team-data/plantilla.txt";
    /**
     * Maximum age handed to refreshDataIfNeeded for the initial load; a button refresh passes 0.
     */
    private int interval = 86400;

    /**
     * Stores the section number in the arguments, which onAttach needs; without them
     * getArguments() would be null there.
     */
    public static CamerinoFragment newInstance(int sectionNumber) {
        CamerinoFragment fragment = new CamerinoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the host to HomeActivity, so this fragment can only be attached to that activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camerino, container, false);

        // The drawer fragment is looked up so the custom action bar's drawer control can be wired
        // to it.
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        View topView = UiUtils.setActionBar(getActivity().getActionBar(), inflater, true, getActivity());
        UiUtils.setDrawerActionBar(topView, mNavigationDrawerFragment);
        // Must be set before the click listener and the spin below use it.
        refresh = UiUtils.setRefreshActionBar(topView);

        // A forced refresh with isRefresh true skips the stored copy and always downloads.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.layout.rotate);
                refresh.startAnimation(animation);
                new RetrieveData(true).execute("");
            }
        });

        // Kept so the background task can read files and post to the UI thread through this
        // activity.
        context = getActivity();

        list = (ListView) rootView.findViewById(R.id.listView);
        LigaApplication ligaApplication = (LigaApplication) context.getApplication();
        // Image cache comes from the application object, unlike the fragments that use
        // ImageCache.getInstance().
        imageCache = ligaApplication.getCache(context);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setTypeface(AppFonts.getFuturaHeavy(getActivity().getAssets()));
        title.setTextSize(14);

        // The spinner runs during the first load as well; reload or a null result in onPostExecute
        // stops it.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.layout.rotate);
        refresh.startAnimation(animation);
        new RetrieveData(false).execute("");

        return rootView;
    }

    /**
     * Concatenates players and technical staff, so 20 players and 4 staff give 24 rows with the
     * staff at indexes 20 to 23; if parsing fails before the array is sized, the list is empty.
     */
    private void reload(JSONObject json) {
        JSONObject[] data = new JSONObject[0];
        try {
            JSONArray plantillaJson = json.getJSONArray(ServerKeys.PLANILLA.value);
            JSONArray techStaffJson = json.getJSONArray(ServerKeys.CUERPO_TECNICO.value);
            data = new JSONObject[plantillaJson.length () + techStaffJson.length()];
            int x = 0;
            for (int i = 0; i < plantillaJson.length(); i++, x++) {
                data[x] = plantillaJson.getJSONObject(i);
            }
            for (int i = 0; i < techStaffJson.length(); i++, x++) {
                data[x] = techStaffJson.getJSONObject(i);
            }
        }
        catch(JSONException ex) {
            ex.printStackTrace();
        }
        adapter = new CamerinoAdapter(context, imageCache, data);
        list.setAdapter(adapter);
        // Registered on each reload together with the new adapter.
        list.setOnItemClickListener(this);
        refresh.clearAnimation();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight into the merged array built by reload.
        JSONObject row = adapter.getItem(position);
        Intent i = new Intent(context, CamerinoDetailsActivity.class);
        // The row is passed as its JSON text under the "data" extra.
        i.putExtra("data", row.toString());
        startActivity(i);
    }

    private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

        boolean isRefresh = false;

        public RetrieveData(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            // Stored data is shown first through the UI thread, unless this is a forced refresh.
            final JSONObject json = DataUtils.getLocalData(context, localFile);
            if (json != null && !isRefresh) {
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
            // Max age 0 on a forced refresh makes the download unconditional.
            return DataUtils.refreshDataIfNeeded(context, dataUrl, localFile, isRefresh ? 0 : interval);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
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
            } else {
                // Nothing new arrived, so only the spinner is stopped.
                refresh.clearAnimation();
            }
        }

    }

}
