/*
 * Notification settings screen: six toggles mirror six boolean preferences in UserPreferences.
 * Each toggle is filled from its stored key and coloured red when on and dark when off before any
 * listener is attached. After that, any change recolours that toggle and saves all six values at
 * once through saveNotifPref. The title and nine labels get the app fonts, and the custom action
 * bar is wired to the navigation drawer.
 */
package com.alvivo.android.ligaapp.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvivo.android.ligaapp.HomeActivity;
import com.alvivo.android.ligaapp.NavigationDrawerFragment;
import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.UiUtils;
import com.alvivo.android.ligaapp.utils.UserPreferences;

public class ConfigurationFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Kept as fields because every change listener reads all six states to save them together.
     */
    private ToggleButton toggle1;
    private ToggleButton toggle2;
    private ToggleButton toggle3;
    private ToggleButton toggle4;
    private ToggleButton toggle5;
    private ToggleButton toggle6;

    /**
     * Puts the section number in the arguments that onAttach reads.
     */
    public static ConfigurationFragment newInstance(int sectionNumber) {
        ConfigurationFragment fragment = new ConfigurationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_configuration, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        FragmentActivity context = getActivity();
        title.setTypeface(AppFonts.getFuturaHeavy(context.getAssets()));
        title.setTextSize(14);

        // The drawer fragment is looked up so the custom action bar can open and close the drawer.
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) context.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        View topView = UiUtils.setActionBar(context.getActionBar(), inflater, true, context);
        UiUtils.setDrawerActionBar(topView, mNavigationDrawerFragment);

        Typeface book = AppFonts.getFuturaBook(context.getAssets());
        ((TextView)rootView.findViewById(R.id.label1)).setTypeface(book);
        ((TextView)rootView.findViewById(R.id.label2)).setTypeface(book);
        ((TextView)rootView.findViewById(R.id.label3)).setTypeface(book);
        ((TextView)rootView.findViewById(R.id.label4)).setTypeface(book);
        ((TextView)rootView.findViewById(R.id.label5)).setTypeface(book);
        ((TextView)rootView.findViewById(R.id.label6)).setTypeface(book);
        ((TextView)rootView.findViewById(R.id.label7)).setTypeface(book);
        ((TextView)rootView.findViewById(R.id.label8)).setTypeface(book);
        ((TextView)rootView.findViewById(R.id.label9)).setTypeface(book);

        toggle1 = (ToggleButton) rootView.findViewById(R.id.toggle1);
        toggle2 = (ToggleButton) rootView.findViewById(R.id.toggle2);
        toggle3 = (ToggleButton) rootView.findViewById(R.id.toggle3);
        toggle4 = (ToggleButton) rootView.findViewById(R.id.toggle4);
        toggle5 = (ToggleButton) rootView.findViewById(R.id.toggle5);
        toggle6 = (ToggleButton) rootView.findViewById(R.id.toggle6);

        // States are loaded before the listeners are attached, so these setChecked calls do not
        // trigger a save.
        toggle1.setChecked(UserPreferences.getBooleanForKey(context, UserPreferences.NOTIF_HOY_JUEGA));
        toggle2.setChecked(UserPreferences.getBooleanForKey(context, UserPreferences.NOTIF_GOL));
        toggle3.setChecked(UserPreferences.getBooleanForKey(context, UserPreferences.NOTIF_INICIO_FIN));
        toggle4.setChecked(UserPreferences.getBooleanForKey(context, UserPreferences.NOTIF_OTROS));
        toggle5.setChecked(UserPreferences.getBooleanForKey(context, UserPreferences.NOTIF_DATOS));
        toggle6.setChecked(UserPreferences.getBooleanForKey(context, UserPreferences.NOTIF_CORAZON));

        // Colours are set by hand here because no listener was attached yet when the states were
        // loaded.
        toggle1.setBackgroundColor(Color.parseColor(toggle1.isChecked() ? "#FE0002" : "#1c1c1c"));
        toggle2.setBackgroundColor(Color.parseColor(toggle2.isChecked() ? "#FE0002" : "#1c1c1c"));
        toggle3.setBackgroundColor(Color.parseColor(toggle3.isChecked() ? "#FE0002" : "#1c1c1c"));
        toggle4.setBackgroundColor(Color.parseColor(toggle4.isChecked() ? "#FE0002" : "#1c1c1c"));
        toggle5.setBackgroundColor(Color.parseColor(toggle5.isChecked() ? "#FE0002" : "#1c1c1c"));
        toggle6.setBackgroundColor(Color.parseColor(toggle6.isChecked() ? "#FE0002" : "#1c1c1c"));

        // Each toggle gets its own listener instance, but they all behave the same way.
        toggle1.setOnCheckedChangeListener(new ToggleListener());
        toggle2.setOnCheckedChangeListener(new ToggleListener());
        toggle3.setOnCheckedChangeListener(new ToggleListener());
        toggle4.setOnCheckedChangeListener(new ToggleListener());
        toggle5.setOnCheckedChangeListener(new ToggleListener());
        toggle6.setOnCheckedChangeListener(new ToggleListener());

        return rootView;
    }

    /**
     * Shared listener: recolours only the button that changed, then writes the whole set of six.
     */
    private class ToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            buttonView.setBackgroundColor(Color.parseColor(isChecked ? "#FE0002" : "#1c1c1c"));
            // Passes toggles 1 to 6 in the same order they were filled from NOTIF_HOY_JUEGA
            // through NOTIF_CORAZON; turning toggle3 off saves the other five unchanged and false
            // in the third place.
            UserPreferences.saveNotifPref(getActivity(), toggle1.isChecked(), toggle2.isChecked(), toggle3.isChecked(),
                    toggle4.isChecked(), toggle5.isChecked(), toggle6.isChecked());
        }
    }
}
