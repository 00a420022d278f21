/*
 * An activity that only sets the sliding_tab_fragment layout as its content and adds no behavior.
 */
package com.alvivo.android.ligaapp.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alvivo.android.ligaapp.R;

public class NewsFragment extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_tab_fragment);
	}
}
