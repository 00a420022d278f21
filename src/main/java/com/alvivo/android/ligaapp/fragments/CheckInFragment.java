/*
 * Check-in screen: styles an image and several labels, and opens the Facebook share dialog with a
 * fixed place and application name when the button is tapped. A UiLifecycleHelper created in
 * onCreateView tracks the pending dialog call. onAttach reports the section number to
 * HomeActivity, so instances must come from newInstance and be hosted by that activity.
 */
package com.alvivo.android.ligaapp.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.alvivo.android.ligaapp.HomeActivity;
import com.alvivo.android.ligaapp.NavigationDrawerFragment;
import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.UiUtils;

import java.util.ArrayList;

public class CheckInFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Created anew each time the view is created, with no session callback; it holds the share
     * dialog's pending call.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Puts the section number in the arguments that onAttach reads.
     */
    public static CheckInFragment newInstance(int sectionNumber) {
        CheckInFragment fragment = new CheckInFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_checkin, container, false);

        // The helper is given the saved state so it can restore a pending dialog call.
        uiHelper = new UiLifecycleHelper(getActivity(), null);
        uiHelper.onCreate(savedInstanceState);

        // The drawer fragment is looked up so the custom action bar can open and close the drawer.
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        View topView = UiUtils.setActionBar(getActivity().getActionBar(), inflater, true, getActivity());
        UiUtils.setDrawerActionBar(topView, mNavigationDrawerFragment);

        ImageView image = (ImageView) rootView.findViewById(R.id.image);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView label1 = (TextView) rootView.findViewById(R.id.label1);
        TextView label2 = (TextView) rootView.findViewById(R.id.label2);
        TextView facebookLabel = (TextView) rootView.findViewById(R.id.facebookLabel);
        Button facebook = (Button) rootView.findViewById(R.id.facebook);

        UiUtils.setImageHeight(getActivity(), image, 750, 540);

        title.setTypeface(AppFonts.getFuturaHeavy(getActivity().getAssets()));
        label1.setTypeface(AppFonts.getFuturaBook(getActivity().getAssets()));
        label2.setTypeface(AppFonts.getFuturaHeavy(getActivity().getAssets()));
        facebookLabel.setTypeface(AppFonts.getFuturaBook(getActivity().getAssets()));

        facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
                photos.add(BitmapFactory.decodeResource((getActivity()).getResources(), R.drawable.la_catedral));
                // The dialog is built with a fixed place id and application name for the check-in.
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
                        .setPlace("116747115040042")
                        .setApplicationName("ClubApp")
                        .build();
                // present() returns the pending call, and the helper tracks it so the dialog's
                // result can be matched when it comes back to the activity.
                uiHelper.trackPendingDialogCall(shareDialog.present());
        }});

        return rootView;
    }

}
