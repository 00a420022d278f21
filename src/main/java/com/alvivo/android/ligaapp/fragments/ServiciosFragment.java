/*
 * Shows a static services page with phone, email and web-form buttons. Labels and buttons are
 * styled with two typefaces loaded once. One shared listener dials the number shown on whichever
 * phone button is tapped, and another opens a mail chooser addressed to the text of the tapped
 * email button. Two more buttons open the affiliation and renewal forms in a browser through
 * ACTION_VIEW.
 */
package com.alvivo.android.ligaapp.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.ImageCache;

public class ServiciosFragment extends Fragment {
	
	private ImageCache imageCache;
	
	/**
	 * Used when the framework re-creates this fragment; it takes the shared cache.
	 */
	public ServiciosFragment() {
		this(ImageCache.getInstance());
	}

	/**
	 * SociosFragment's pager uses this constructor to pass its cache.
	 */
	public ServiciosFragment(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_servicios, container, false);
		
		TextView label1 = (TextView) view.findViewById(R.id.label1);
		TextView label2 = (TextView) view.findViewById(R.id.label2);
		TextView label3 = (TextView) view.findViewById(R.id.label3);
		TextView label4 = (TextView) view.findViewById(R.id.label4);
		
		// Each typeface is loaded once and shared: label2 and all the buttons get heavy, the other
		// labels book.
		Typeface book = AppFonts.getFuturaBook(getActivity().getAssets());
		Typeface heavy = AppFonts.getFuturaHeavy(getActivity().getAssets());
		
		label1.setTypeface(book);
		label3.setTypeface(book);
		label4.setTypeface(book);
		label2.setTypeface(heavy);
		
		Button tel1 = (Button) view.findViewById(R.id.telefono1);
		Button tel2 = (Button) view.findViewById(R.id.telefono2);
		Button tel3 = (Button) view.findViewById(R.id.telefono3);
		
		tel1.setTypeface(heavy);
		tel2.setTypeface(heavy);
		tel3.setTypeface(heavy);
		
		// A single listener serves all three phone buttons; the tapped view carries the number as
		// its own text.
		OnClickListener callListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				makeCall((Button)v);
			}
		}; 
		
		tel1.setOnClickListener(callListener);
		tel2.setOnClickListener(callListener);
		tel3.setOnClickListener(callListener);
		
		Button correo1 = (Button) view.findViewById(R.id.correo1);
		Button correo2 = (Button) view.findViewById(R.id.correo2);
		
		correo1.setTypeface(heavy);
		correo2.setTypeface(heavy);
		
		// Same pattern as the phone buttons: the tapped button's text is the address.
		OnClickListener emailListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail((Button)v);
			}
		};
		
		correo1.setOnClickListener(emailListener);
		correo2.setOnClickListener(emailListener);
		
		Button afiliar = (Button) view.findViewById(R.id.btnAfiliar);
		Button renovar = (Button) view.findViewById(R.id.btnRenovar);
		
		// The two form buttons differ only in the address they open.
		afiliar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://club.example/formulario-de-afiliacion/"));
				getActivity().startActivity(browserIntent);
			}
		});
		
		renovar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://club.example/formulario-de-renovacion/"));
				getActivity().startActivity(browserIntent);
			}
		});
		
		return view;
	}

	/**
	 * Builds the URI from the visible text, so a button reading 2222-0000 becomes tel:2222-0000;
	 * ACTION_CALL dials at once instead of opening the dialer, and the platform requires the
	 * CALL_PHONE permission for it.
	 */
	private void makeCall(Button button) {
		String uri = "tel:" + button.getText();
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}
	
	/**
	 * fromParts puts the button text as the mailto address, and ACTION_SENDTO limits the chooser
	 * to apps that handle mailto.
	 */
	private void sendEmail(Button button) {
		Intent correo = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", button.getText().toString(), null));
    	startActivity(Intent.createChooser(correo, "Enviar Correo"));
	}
}
