/*
 * Plays a live audio stream with one play/pause button and offers two ways to share a fixed
 * message. The MediaPlayer and its listeners are made in the constructor, so the player belongs to
 * the fragment instance rather than its view, and onDestroy releases it. Pressing play resets the
 * player, sets the stream address and prepares it asynchronously; the prepared listener then
 * starts playback. The playing flag and the button icon are shared by the click handler and the
 * error listener. The facebook button presents an SDK share dialog tracked by UiLifecycleHelper,
 * while the twitter button sends plain text through the system chooser.
 */
package com.alvivo.android.ligaapp.fragments;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.alvivo.android.ligaapp.R;
import com.alvivo.android.ligaapp.utils.AppFonts;
import com.alvivo.android.ligaapp.utils.ImageCache;
import com.alvivo.android.ligaapp.utils.UiUtils;

public class RadioFragment extends Fragment {
	
	/**
	 * Given to the player each time play is pressed.
	 */
	private final String url = "http://203.0.113.16:8070/live";
	private MediaPlayer mp;
	/**
	 * Turns true as soon as play is pressed, before the stream has buffered; the error listener
	 * sets it back to false.
	 */
	private boolean playing = false;
	private Button playButton;
	
	private View view;
	private UiLifecycleHelper uiHelper;
	private ImageCache imageCache;
	
	/**
	 * Used when the framework re-creates this fragment; it takes the shared cache.
	 */
	public RadioFragment() {
		this(ImageCache.getInstance());
	}

	/**
	 * The player is built here, once per fragment instance; onCreateView may run again for the
	 * same instance and reuse it.
	 */
	public RadioFragment(ImageCache imageCache) {
		this.imageCache = imageCache;
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The stream starts once it has buffered; a stream that fails shows the play icon again.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				player.start();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				// Reset returns the player to idle so the next press can set the data source
				// again; returning true marks the error as handled, so the completion listener is
				// not called.
				player.reset();
				playing = false;
				playButton.setBackgroundResource(R.drawable.btn_play);
				return true;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_radio, container, false);
		playButton = (Button) view.findViewById(R.id.playButton);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView label1 = (TextView) view.findViewById(R.id.label1);
		TextView label2 = (TextView) view.findViewById(R.id.label2);
		
		// Built with no session callback; it only tracks the share dialog call made below.
		uiHelper = new UiLifecycleHelper(getActivity(), null);
		uiHelper.onCreate(savedInstanceState);
		
		UiUtils.setImageHeight(getActivity(), image, 750, 540);
		label1.setTypeface(AppFonts.getFuturaBook(getActivity().getAssets()));
		label2.setTypeface(AppFonts.getFuturaBook(getActivity().getAssets()));
		
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				try {
					// Both branches start with reset: the first to end playback or buffering, the
					// second because setDataSource is allowed only in the idle state.
					if(playing) {
						// Reset also ends a stream that is still buffering, where stop is not
						// allowed.
						mp.reset();
					} else {
						mp.reset();
						mp.setDataSource(url);						
						// Buffers in the background; the prepared listener starts the stream.
						mp.prepareAsync();
					}
					playing = !playing;
					// The icon flips after the player calls, so a failed call leaves it as it was.
					playButton.setBackgroundResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		Button facebook = (Button) view.findViewById(R.id.facebook);
		facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// present returns a pending call, which the helper tracks until the dialog reports
				// back.
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
			    .setName("Estoy escuchando Corazón Manudo en #LigaLiga #QueLindoSerManudo")
			    .setApplicationName("LigaLiga")
			    .setLink("http://storage.example/club-media/otros/corazon_manudo.png")
			    .build();
				uiHelper.trackPendingDialogCall(shareDialog.present());
			}
		});
		
		Button twitter = (Button) view.findViewById(R.id.twitter);
		twitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A generic ACTION_SEND with plain text, so the user picks the app from the
				// chooser titled Compartir.
				Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String body = "Estoy escuchando Corazón Manudo en #LigaLiga #QueLindoSerManudo";
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(shareIntent,"Compartir"));
			}
		});
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the screen ends the stream and frees the player.
		mp.release();
	}
}
