/*
 * Builds the home screen: a card for today's game or the next one, plus four buttons that open
 * other activities. onCreateView takes the image cache, hooks a refresh button in the action bar's
 * custom view, and finds the card views. It then starts a spinner and a RetrieveData load, and
 * sizes the buttons and card to the screen width. RetrieveData shows the stored calendar, then any
 * refreshed data, through reload. reload fills the card and stops the spinner. The refresh button
 * starts a forced load that skips the local pass and uses a zero interval.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivo.android.ligaapp.HomeActivity;
import com.alvivo.android.ligaapp.LigaApplication;
import com.alvivo.android.ligaapp.NewsActivity;
import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.SocialMediaActivity;
import com.alvivo.android.ligaapp.SoyManudoActivity;
import com.alvivo.android.ligaapp.StatsActivity;
import com.alvivo.android.ligaapp.utils.DataUtils;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.ServerKeys;
import com.alvivo.android.ligaapp.utils.UiUtils;
import com.alvivo.android.ligaapp.utils.UrlImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

	/**
	 * The fragment argument representing the section number for a
	 * fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	ImageView copa;
	TextView torneo;
	TextView estadio;
	TextView hora;
	TextView fecha;
	TextView dia;
	TextView casa;
	TextView visita;
	UrlImageView logoCasa;
	UrlImageView logoVisita;
	private Button refresh;
	TextView resultado;
	private String localFile = "calendar";
	private String dataUrl =  "http://liga-app-server.appspot.com/getCalendario";
	/**
	 * Used for the normal load on startup. A user refresh passes 0 instead.
	 */
	private int interval = 3600;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	private ImageCache imageCache;
	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static HomeFragment newInstance(int sectionNumber) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public HomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
	// Every call to setViewSize scales its view from this width.
	int screenW = UiUtils.getScreenWidth(getActivity());
		LigaApplication app = (LigaApplication) getActivity().getApplication();
		imageCache = app.getCache(getActivity());

		// setRefreshActionBar takes its button from the action bar's custom view, so that view
		// must already be set on the action bar.
		View topView = getActivity().getActionBar().getCustomView();

		refresh = UiUtils.setRefreshActionBar(topView);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spin keeps running until the load ends, so it shows that a refresh is in
				// progress.
				Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.layout.rotate);
				refresh.startAnimation(rotation);
				// isRefresh true skips showing the local copy and asks refreshDataIfNeeded with
				// interval 0.
				new RetrieveData(true).execute("");
			}
		});

		copa = (ImageView)rootView.findViewById(R.id.copa);
		torneo=(TextView)rootView.findViewById(R.id.torneo);
		estadio =  (TextView)rootView.findViewById(R.id.estadio);
		hora =  (TextView)rootView.findViewById(R.id.hora);
		fecha =  (TextView)rootView.findViewById(R.id.fecha);
		dia =  (TextView)rootView.findViewById(R.id.dia);
		casa =  (TextView)rootView.findViewById(R.id.nombreCasa);
		visita =  (TextView)rootView.findViewById(R.id.nombreVisita);
		logoCasa =  (UrlImageView)rootView.findViewById(R.id.logoCasa);
		logoVisita =  (UrlImageView)rootView.findViewById(R.id.logoVisita);
		resultado=(TextView)rootView.findViewById(R.id.resultado);

		Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.layout.rotate);
		// This spin is cleared by reload, or by a load that brings nothing new.
		refresh.startAnimation(rotation);

		// Started with no arguments, since doInBackground never reads them.
		new RetrieveData(false).execute();

		button1 = (Button)rootView.findViewById(R.id.btn_home_1);
		// Keeps a 750:220 shape. On a 1080-pixel-wide screen, the height is 1080*220/750 = 316
		// after integer truncation.
		setViewSize(button1, screenW, 750, 220);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),NewsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		button2 = (Button)rootView.findViewById(R.id.btn_home_2);
		setViewSize(button2, screenW, 750, 220);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),StatsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		button3 = (Button)rootView.findViewById(R.id.btn_home_3);
		setViewSize(button3, screenW, 750, 220);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SoyManudoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		button4 = (Button)rootView.findViewById(R.id.btn_home_4);
		setViewSize(button4, screenW, 750, 220);
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SocialMediaActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		RelativeLayout nextG = (RelativeLayout) rootView.findViewById(R.id.nextGameLayout);
		// The card uses 750:185, so on a 1080-pixel-wide screen it is 266 pixels high.
		setViewSize(nextG,screenW,750,185);



		return rootView;
	}


	private void setViewSize(View view, int screenW, int imgW,int imgH){
		// The cast requires the view's parent to be a LinearLayout. Any other parent throws
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		params.width = screenW;
		params.height = getHeightProp(screenW,imgW,imgH);

		view.setLayoutParams(params);
	}

	private int getHeightProp(int screenW, int imgW, int imgH){
		// Multiplies before dividing so the integer result is truncated only once. Dividing first
		// would lose the ratio, for example 220/750 is 0.
		return screenW * imgH / imgW;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((HomeActivity) activity).onSectionAttached(
				getArguments().getInt(ARG_SECTION_NUMBER));
	}

	/**
	 * Shows the locally cached calendar, then refreshes it from the server when needed.
	 * */
	private class RetrieveData extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Chooses between the startup load and a user-triggered forced refresh. It changes both
		 * the local pass and the interval.
		 */
		boolean isRefresh = false;

		public RetrieveData(boolean isRefresh){
			this.isRefresh = isRefresh;
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			final JSONObject json = DataUtils.getLocalData(getActivity(),localFile);
			// On a user refresh the stale local copy is not shown. The spinner keeps running until
			// the server result or a null result ends it.
			if (json != null &&  !isRefresh){
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reload(json);
						}
					});
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			// A user refresh passes 0 instead of interval, so the age limit that
			// refreshDataIfNeeded checks is zero.
			return DataUtils.refreshDataIfNeeded(getActivity(), dataUrl, localFile, isRefresh ? 0 : interval);
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			if (result != null){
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
			} else {
				// Nothing new arrived, so only the spinner is stopped.
				refresh.clearAnimation();
			}
		}
	}

	private void reload(JSONObject json){
		try {
			// The future array is read before the check for today's game. If it is missing, the
			// JSONException skips the whole card, and the spinner is still stopped at the end.
			JSONObject calendar = json.getJSONObject(ServerKeys.CALENDARIO.value);
			JSONArray future = calendar.getJSONArray(ServerKeys.FUTURO.value);
			// Today's game takes priority over the future list. Only when it is absent is the
			// first future game shown.
			if(calendar.has(ServerKeys.HOY.value)){
				JSONObject cal = calendar.getJSONObject(ServerKeys.HOY.value);

				// Today's game hides the date fields and shows the score; the future branch does
				// the reverse.
				dia.setVisibility(View.INVISIBLE);
				fecha.setVisibility(View.INVISIBLE);
				resultado.setVisibility(View.VISIBLE);
				casa.setText(cal.getString(ServerKeys.CASA.value));
				visita.setText(cal.getString(ServerKeys.VISITA.value));
				torneo.setText(cal.getString(ServerKeys.TORNEO.value));
				hora.setText(cal.getString(ServerKeys.HORA.value));
				estadio.setText("Est. " + cal.getString(ServerKeys.ESTADIO.value));
				if(!UiUtils.setImageLogo(cal.getString(ServerKeys.SIGLA_CASA.value),logoCasa)){
					// setImageLogo returning false means no logo was set for the code, so the logo
					// is loaded from the game's URL, with a loading image shown until then.
					UiUtils.loadImageUrl(imageCache,logoCasa,cal.getString(ServerKeys.LOGO_URL.value),R.drawable.loading_logo);
				}

				if(!UiUtils.setImageLogo(cal.getString(ServerKeys.SIGLA_VISITA.value),logoVisita)){
					UiUtils.loadImageUrl(imageCache,logoVisita,cal.getString(ServerKeys.LOGO_URL.value),R.drawable.loading_logo);
				}

				// Joins the two scores as, for example, "2 - 1".
				resultado.setText(String.format("%s - %s",cal.getString(ServerKeys.MARCADOR_CASA.value),cal.getString(ServerKeys.MARCADOR_VISITA.value)));

			}else if(future.length() > 0){
				// Only the earliest entry of the future list is shown.
				JSONObject cal = future.getJSONObject(0);

				resultado.setVisibility(View.INVISIBLE);
				dia.setVisibility(View.VISIBLE);
				fecha.setVisibility(View.VISIBLE);
				casa.setText(cal.getString(ServerKeys.CASA.value));
				visita.setText(cal.getString(ServerKeys.VISITA.value));
				torneo.setText(cal.getString(ServerKeys.TORNEO.value));
				String value = cal.getString(ServerKeys.FECHA.value);
				// The value must contain a space. Text before the first space goes to dia and the
				// rest to fecha, so "A B C" gives "A" and "B C".
				int cut = value.indexOf(" ");
				dia.setText(value.substring(0,cut));
				hora.setText(cal.getString(ServerKeys.HORA.value));
				fecha.setText(value.substring(cut + 1,value.length()));
				estadio.setText("Est. "+cal.getString(ServerKeys.ESTADIO.value));
				if(!UiUtils.setImageLogo(cal.getString(ServerKeys.SIGLA_CASA.value),logoCasa)){
					UiUtils.loadImageUrl(imageCache,logoCasa,cal.getString(ServerKeys.LOGO_URL.value),R.drawable.loading_logo);
				}

				if(!UiUtils.setImageLogo(cal.getString(ServerKeys.SIGLA_VISITA.value),logoVisita)){
					UiUtils.loadImageUrl(imageCache,logoVisita,cal.getString(ServerKeys.LOGO_URL.value),R.drawable.loading_logo);
				}
			}
		}catch (JSONException ex){
			ex.printStackTrace();
		}
		// Runs after either branch, and after a JSON error, so a load that reaches reload always
		// stops the spinner.
		refresh.clearAnimation();
	}
}
