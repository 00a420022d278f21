/*
 * A contract with one method, refresh, which receives a Button.
 */
package com.alvivo.android.ligaapp.fragments;

import android.widget.Button;

public interface RefreshFragment {

	public void refresh(Button button);
}
