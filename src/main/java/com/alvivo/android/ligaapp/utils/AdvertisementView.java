/*
 * Shows a strip of sponsor banners as a window overlay at the bottom of the screen and rotates
 * through a sponsor list. The constructor adds the overlay, restores the saved position and starts
 * RetrieveData, which feeds the cached file and then any fresh download into reload. reload stores
 * the array on the UI thread and starts the cycle once; after that move2 and move1 take turns,
 * each loading the next sponsor into its own button and animating it, with the end of one
 * animation starting the other. The moving flag stops a second cycle from starting, and stop and
 * restart detach and reattach the overlay.
 */
package com.alvivo.android.ligaapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alvivo.android.ligaapp.LigaApplication;
import com.alvivo.android.ligaapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementView
{
  private WindowManager mWindowManager;

  /**
   * Set only by the first initInstance call; getInstance returns null before that.
   */
  private static AdvertisementView instance;

  private View view;
  private WindowManager.LayoutParams params;
  private Activity context;
  private ImageCache imageCache;

  private ImageButton banner1;
  private ImageButton banner2;

  private int screen;

  /**
   * True while the move1/move2 chain runs; reload starts a cycle only when this is false.
   */
  private boolean moving;
  private boolean added;
  /**
   * Position of the next sponsor to show, persisted through UserPreferences so rotation resumes
   * across launches.
   */
  private int index;
  private JSONArray data;

  /**
   * The most recent animation; listeners compare against it so a stale animation's end is ignored.
   */
  private Animation animation;
  /**
   * With the 5000 ms start offset, each banner's animation ends about 6000 ms after it starts.
   */
  private final int duration = 1000;
  private final int wait = 5000;

  private String localFile = "patrocinadores";
  private String dataUrl = "https://sponsors.example/patrocinadores.txt";
  /**
   * Refresh interval in seconds (3600 is one hour), compared with the local file's age in
   * DataUtils.refreshDataIfNeeded.
   */
  private int interval = 3600;

  /**
   * Later calls with another activity are ignored; loadToContext switches the activity instead.
   */
  public static void initInstance(Activity context)
  {
    if (instance == null)
    {
      instance = new AdvertisementView(context);
    }
  }

  public static AdvertisementView getInstance()
  {
    return instance;
  }

  public AdvertisementView(Activity context)
  {
    this.context = context;
    LigaApplication app = (LigaApplication) context.getApplication();
    imageCache = app.getCache(context);

    LayoutInflater inflater = context.getLayoutInflater();
    view = inflater.inflate(R.layout.advertisement_view, null);

    banner1 = (ImageButton) view.findViewById(R.id.banner1);
    banner2 = (ImageButton) view.findViewById(R.id.banner2);

    screen = UiUtils.getScreenWidth(context);

    // A system alert window that takes no focus, passes touches outside it to the windows behind,
    // and still receives outside-touch events.
    params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

    params.gravity = Gravity.BOTTOM;
    // The strip keeps a 750:100 ratio to the screen width, for example 1080 * 100 / 750 = 144 px
    // high.
    params.height = ((screen * 100) / 750);
    params.width = WindowManager.LayoutParams.FILL_PARENT;

    // Consumes every touch that reaches the strip's root view.
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        return true;
      }
    };
    view.setOnTouchListener(touchListener);

    mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    mWindowManager.addView(view, params);
    added = true;

    index = UserPreferences.getAdvIndex(context);
    // The view is already attached when loading starts, so the strip is shown empty until reload
    // gets data.
    new RetrieveData().execute("");
  }

  private class RetrieveData extends AsyncTask<String, Void, JSONObject>
  {
    @Override
    protected JSONObject doInBackground(String... urls)
    {
      JSONObject json = DataUtils.getLocalData(context, localFile);
      if (json != null)
      {
        // Runs on the worker thread; reload posts its work to the UI thread, so cached sponsors
        // show before the network check finishes.
        reload(json);
      }

      // Returns null when the file is younger than interval or the download fails; onPostExecute
      // then keeps the cached data.
      return DataUtils.refreshDataIfNeeded(context, dataUrl, localFile, interval);
    }

    @Override
    protected void onPostExecute(JSONObject data)
    {
      if (data != null)
      {
        reload(data);
      }
    }
  }

  /**
   * Replaces the activity used for UI-thread posts, preferences and click intents; mWindowManager
   * is not updated here.
   */
  public void loadToContext(Activity context)
  {
    this.context = context;
  }

  public void stop()
  {
    try
    {
      context.runOnUiThread(new Runnable()
      {
        public void run()
        {
          mWindowManager.removeView(view);
        }
      });
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // The flags are cleared at once, while the removal itself runs later on the UI thread.
    added = false;
    // A pending animation still ends and calls the next move, which loads one more sponsor
    // (advancing index) but schedules nothing.
    moving = false;
  }

  /**
   * Does nothing unless stop ran first. It starts a new cycle on banner2, and the old cycle's
   * pending animation no longer goes on.
   */
  public void restart()
  {
    if (!added)
    {
      try
      {
        context.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            mWindowManager.addView(view, params);
          }
        });
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

      added = true;
      // move2 animates only when moving is true, so it has to be set first.
      moving = true;
      move2();
    }
  }

  private void reload(final JSONObject json)
  {
    if (json != null)
    {
      context.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            // If the key is missing, the exception is thrown before assignment and the old array
            // stays.
            data = json.getJSONArray(ServerKeys.PATROCINADORES.value);

            // When onPostExecute reloads during a running cycle, only data changes and the cycle
            // picks up the new array.
            if (data.length() > 0 && !moving)
            {
              moving = true;
              move2();
            }
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * Returns false if data is null or any sponsor key is missing; index then stays where it was.
   */
  private boolean loadCurrent(ImageButton banner)
  {
    boolean result = false;

    if (data != null)
    {
      // Wraps the position, for example 3 sponsors with index 3 show sponsor 0; this also covers a
      // newer, shorter array.
      if (index >= data.length())
      {
        index = 0;
      }

      try
      {
        JSONObject sponsor = data.getJSONObject(index);
        final String url = sponsor.getString(ServerKeys.URL.value);

        JSONObject image = sponsor.getJSONObject(ServerKeys.IMAGEN.value);
        String imgUrl = image.getString(ServerKeys.URL.value);
        int width = image.getInt(ServerKeys.WIDTH.value);
        int height = image.getInt(ServerKeys.HEIGHT.value);

        UiUtils.loadImageToImageButton(imageCache, banner, imgUrl);
        UiUtils.setImageHeight(context, banner, width, height);

        banner.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
          }
        });

        // After showing sponsor 0, the saved index is 1.
        index++;
        UserPreferences.saveAdvIndex(context, index);
        result = true;
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }

    return result;
  }

  private void move2()
  {
    // When loading fails or moving is false, nothing is scheduled, which is how the chain ends.
    boolean ok = loadCurrent(banner2);

    if (moving && ok)
    {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner2.getLayoutParams();
      // Places banner2 50dp lower and in front so it covers banner1 until the animation puts its
      // top margin back to 0.
      params.topMargin = UiUtils.toDP(context, 50);
      banner2.setLayoutParams(params);
      banner2.bringToFront();

      animation = new Animation()
      {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner2.getLayoutParams();
          params.topMargin = 0;
          banner2.setLayoutParams(params);
        }
      };
      animation.setDuration(duration);
      animation.setStartOffset(wait);

      animation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
          // An animation that stop left pending ends after restart began a new one; only the
          // current one goes on.
          if (animation == AdvertisementView.this.animation)
          {
            move1();
          }
        }
      });

      banner2.startAnimation(animation);
    }
  }

  private void move1()
  {
    // Mirrors move2 on banner1 and hands control back to move2 when its animation ends.
    boolean ok = loadCurrent(banner1);

    if (moving && ok)
    {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner1.getLayoutParams();
      params.topMargin = UiUtils.toDP(context, 50);
      banner1.setLayoutParams(params);
      banner1.bringToFront();

      animation = new Animation()
      {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner1.getLayoutParams();
          params.topMargin = 0;
          banner1.setLayoutParams(params);
        }
      };
      animation.setDuration(duration);
      animation.setStartOffset(wait);

      animation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
          // An animation that stop left pending ends after restart began a new one; only the
          // current one goes on.
          if (animation == AdvertisementView.this.animation)
          {
            move2();
          }
        }
      });

      banner1.startAnimation(animation);
    }
  }
}
