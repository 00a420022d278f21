/*
 * Supplies the fixed navigation drawer rows from two parallel static arrays, one label and one
 * icon per position. A row whose icon id is 0 is drawn with both its icon and label hidden, which
 * turns the trailing empty entry into a blank row.
 */
package com.alvivo.android.ligaapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.AppFonts;

public class SideDrawerAdapter extends ArrayAdapter<String> {
	/**
	 * Must keep the same length and order as icons; the eighth, empty title pairs with the 0 icon.
	 */
	static final String titles[] = { "Inicio", "Check-in", "Camerino", "Multimedia", "Líguese", "Historia", "Configuración", "" };
	static final int icons[] = { R.drawable.icon_home, R.drawable.icon_checkin, R.drawable.icon_plantilla, R.drawable.icon_media, R.drawable.icon_socios, R.drawable.icon_historia, R.drawable.icon_config, 0 };
	
	Activity context;
	int layoutResourceId;

	public SideDrawerAdapter(Activity context) {
		super(context, R.layout.navigation_drawer_row, titles);
		
		this.context = context;
		this.layoutResourceId = R.layout.navigation_drawer_row;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SideRowHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			row = inflater.inflate(this.layoutResourceId, parent, false);

			holder = new SideRowHolder();
			holder.icon = (ImageView) row.findViewById(R.id.drawer_icon);
			holder.label = (TextView) row.findViewById(R.id.drawer_text);

			row.setTag(holder);
		}
		else {
			holder = (SideRowHolder)row.getTag();
		}

		// A zero icon id marks a blank row. Visibility is set in both branches because a recycled
		// row may come from the other kind; for example, reusing the blank row from position 7 for
		// position 0 would otherwise leave "Inicio" hidden.
		if (SideDrawerAdapter.icons[position] != 0) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.label.setVisibility(View.VISIBLE);
			
			holder.icon.setImageResource(SideDrawerAdapter.icons[position]);
			holder.label.setText(SideDrawerAdapter.titles[position]);
			holder.label.setTypeface(AppFonts.getFuturaHeavy(context.getAssets()));
			// setTextSize(float) takes scaled pixels, so 12 follows the user's font-size setting.
			holder.label.setTextSize(12);
		}
		else {
			holder.icon.setVisibility(View.INVISIBLE);
			holder.label.setVisibility(View.INVISIBLE);
		}
		
		return row;
	}

	private static class SideRowHolder {
		ImageView icon;
		TextView label;
	}
}
