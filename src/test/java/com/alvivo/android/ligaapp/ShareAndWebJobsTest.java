/*
 * Exercises the screens reached from HomeActivity that share content or show web pages: the
 * wallpaper viewer's save and share buttons, the radio player and its share buttons, the check-in
 * share, the social web tabs, and the SoyManudoActivity tabs with the banner windows they show.
 * Each test starts from a new home screen built in setUp after the ImageCache singleton is
 * cleared. Other screens are opened through open(), which clicks a home button and builds the
 * activity from the intent it started. Shares are read from started intents: shared() unwraps a
 * chooser for plain sharing, and facebookArgs() returns the argument bundle of an intent started
 * for result. installFacebook runs before a screen is built, and the viewer's Facebook button is
 * shown only for a viewer built after it.
 */
package com.alvivo.android.ligaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alvivo.android.ligaapp.fragments.RadioFragment;
import com.alvivo.android.ligaapp.utils.ImageCache;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** Image viewer, radio, check-in, social media and Soy Manudo's web tabs, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndWebJobsTest {

  /** Stand-in for the Facebook app's version provider. */
  public static class FacebookVersions extends ContentProvider {
    public boolean onCreate() { return true; }
    /**
     * Answers every query with a one-column "version" cursor of two rows, whatever the URI,
     * projection or selection; the write operations below do nothing.
     */
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(new String[] {"version"});
      c.addRow(new Object[] {20130618});
      c.addRow(new Object[] {20141218});
      return c;
    }
    public String getType(Uri u) { return null; }
    public Uri insert(Uri u, ContentValues v) { return null; }
    public int delete(Uri u, String s, String[] a) { return 0; }
    public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  /**
   * Built anew for each test; open() and the check-in test click through it.
   */
  private HomeActivity home;

  @Before
  public void setUp() throws Exception {
    // Clears the ImageCache singleton, so an image cached in one test is not found as cached in
    // the next.
    field(ImageCache.class, "instance").set(null, null);
    home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    TestSupport.idle(100);
  }

  @Test
  public void imageViewerShowsSavesAndSharesTheWallpaper() throws Exception {
    SoyManudoActivity soy = open(R.id.btn_home_3, SoyManudoActivity.class).get();
    ListView list = (ListView) soy.findViewById(R.id.wallpapers);
    TestSupport.waitFor(() -> list.getCount() > 0);
    list.performItemClick(null, 0, 0);
    // Clicking a row starts the viewer; its intent carries the wallpaper as JSON in the "Image"
    // extra, whose "URL" is the image to load.
    Intent row = shadowOf(soy).getNextStartedActivity();
    String url = new JSONObject(row.getStringExtra("Image")).getString("URL");
    CountDownLatch loading = new CountDownLatch(1); // holds the download back, as a slow network
    // SERIAL_EXECUTOR runs one task at a time, so tasks queued on it after this one wait until the
    // latch opens, for at most 20 seconds.
    AsyncTask.SERIAL_EXECUTOR.execute(() -> {
      try { loading.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
    });
    ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, row).setup().get();
    // The viewer's web view loads the image URL even while the bitmap itself has not been
    // downloaded.
    assertEquals(url, shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
    // Without the Facebook app installed, the Facebook button stays hidden.
    assertEquals(View.INVISIBLE, viewer.findViewById(R.id.facebook).getVisibility());
    // While the image is still loading, both download and share only show the please-wait message
    // and start no activity.
    viewer.findViewById(R.id.download).performClick();
    assertDialog(R.string.espere_img);
    viewer.findViewById(R.id.twitter).performClick();
    assertDialog(R.string.espere_img);
    assertNull(shadowOf(viewer).getNextStartedActivity());
    list.performItemClick(null, 1, 1); // back, and on to a wallpaper that is cached
    Intent other = shadowOf(soy).getNextStartedActivity();
    // A 4x4 bitmap is put in the cache under the second wallpaper's URL before that viewer is
    // built, so the viewer finds it there.
    ImageCache.getInstance().addImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
        new JSONObject(other.getStringExtra("Image")).getString("URL"));
    ImageViewerActivity cached = Robolectric.buildActivity(ImageViewerActivity.class, other).setup().get();

    // Opening the latch lets the held-back download run, and the wait ends once the cache holds
    // the first wallpaper's URL.
    loading.countDown();
    TestSupport.waitFor(() -> ImageCache.getInstance().hasImage(url));
    TestSupport.idle(200);
    TestSupport.idle(10); // the task's result, posted while the first idle slept
    // The second viewer still holds its 4-pixel-wide cached bitmap: the first download finishing
    // did not replace it.
    assertEquals(4, ((Bitmap) field(ImageViewerActivity.class, "image").get(cached)).getWidth());
    // With the image loaded, download inserts it into external images with the title "LigaApp" and
    // shows the saved message.
    viewer.findViewById(R.id.download).performClick();
    assertDialog(R.string.msg_guardado_exito);
    ShadowContentResolver.InsertStatement saved =
        shadowOf(viewer.getContentResolver()).getInsertStatements().get(0);
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
    assertEquals("LigaApp", saved.getContentValues().getAsString(MediaStore.Images.Media.TITLE));

    // With the Facebook app installed, a new viewer on the first wallpaper, now cached, can share
    // at once.
    installFacebook();
    viewer = Robolectric.buildActivity(ImageViewerActivity.class, row).setup().get();
    viewer.findViewById(R.id.twitter).performClick();
    // Sharing goes through a chooser that wraps a send intent with the hashtag text, an image type
    // and a stream extra.
    Intent send = shared(viewer);
    assertEquals("#LigaLiga", send.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("image/*", send.getType());
    assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    assertEquals(View.VISIBLE, viewer.findViewById(R.id.facebook).getVisibility());
    viewer.findViewById(R.id.facebook).performClick();
    // The Facebook share passes the wallpaper's URL as the link.
    assertEquals(url, facebookArgs(viewer).getString("LINK"));
  }

  @Test
  public void radioPlaysStopsAndShares() throws Exception {
    installFacebook();
    ActivityController<SoyManudoActivity> screen = open(R.id.btn_home_3, SoyManudoActivity.class);
    SoyManudoActivity soy = screen.get();
    TestSupport.tab(soy, 1);
    // MediaInfo takes a 60 s duration and a 3 s preparation delay, so the player is ready only
    // after the clock moves 3 s on.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://203.0.113.16:8070/live"),
        new ShadowMediaPlayer.MediaInfo(60000, 3000)); // the stream buffers for 3 s
    View play = soy.findViewById(R.id.playButton);
    long tapped = SystemClock.uptimeMillis();
    play.performClick();
    assertTrue(SystemClock.uptimeMillis() - tapped < 3000); // the screen is not held meanwhile
    // The button already shows pause although the stream is not yet prepared.
    assertEquals(R.drawable.btn_pause, shadowOf(play.getBackground()).getCreatedFromResId());
    // Reads the private player by reflection from the first RadioFragment attached to the screen,
    // so its state can be checked.
    ShadowMediaPlayer player = shadowOf((MediaPlayer) field(RadioFragment.class, "mp")
        .get(soy.getSupportFragmentManager().getFragments().stream()
            .filter(f -> f instanceof RadioFragment).findFirst().get()));
    // Advancing the main looper by the preparation delay completes preparation, and the player is
    // then started.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    play.performClick();
    // The second click turns the button back to play.
    assertEquals(R.drawable.btn_play, shadowOf(play.getBackground()).getCreatedFromResId());
    // The radio's Facebook share links a fixed image, and its plain share sends fixed text.
    soy.findViewById(R.id.facebook).performClick();
    assertEquals("http://storage.example/club-media/otros/corazon_manudo.png",
        facebookArgs(soy).getString("LINK"));
    soy.findViewById(R.id.twitter).performClick();
    assertEquals("Estoy escuchando Corazón Manudo en #LigaLiga #QueLindoSerManudo",
        shared(soy).getStringExtra(Intent.EXTRA_TEXT));
    // Tearing the screen down releases the player, leaving it in the END state.
    screen.pause().stop().destroy();
    assertEquals(ShadowMediaPlayer.State.END, player.getState());
  }

  @Test
  public void checkInSharesTheStadium() throws Exception {
    installFacebook();
    // Drawer row 1 opens the check-in screen, whose Facebook share carries the stadium as a PLACE
    // argument.
    home.onNavigationDrawerItemSelected(1);
    TestSupport.idle(100);
    home.findViewById(R.id.facebook).performClick();
    assertEquals("116747115040042", facebookArgs(home).getString("PLACE"));
  }

  @Test
  public void webTabsLoadTheirPagesAndSoyManudoPausesBanners() throws Exception {
    SocialMediaActivity social = open(R.id.btn_home_4, SocialMediaActivity.class).get();
    String[] urls = {"https://www.facebook.com/example.club", "https://twitter.com/exampleclub",
        "https://instagram.com/Example_Club"};
    // Each social tab must show its own page and wire its back and refresh buttons to the web view
    // it holds.
    for (int i = 0; i < urls.length; i++) {
      TestSupport.tab(social, i);
      assertWebPage(social, urls[i]);
    }
    ActivityController<SoyManudoActivity> screen = open(R.id.btn_home_3, SoyManudoActivity.class);
    SoyManudoActivity soy = screen.get();
    View refresh = soy.findViewById(R.id.refreshButton);
    // Counts the banner windows before leaving the first tab, as a baseline for the counts below.
    int banners = banners(soy);
    // The third tab hides the refresh button and takes one banner window away.
    TestSupport.tab(soy, 2);
    assertWebPage(soy, "https://soundcloud.com/exampleclub");
    assertEquals(View.INVISIBLE, refresh.getVisibility());
    assertEquals(banners - 1, banners(soy));
    TestSupport.tab(soy, 3);
    assertWebPage(soy, "http://www.repretel.com/envivo-6");
    // Stopping and restarting the screen on tab 3 does not bring that banner back; only returning
    // to tab 0 does.
    screen.pause().stop().restart().start().resume();
    assertEquals(banners - 1, banners(soy));
    TestSupport.tab(soy, 0);
    assertEquals(View.VISIBLE, refresh.getVisibility());
    assertEquals(banners, banners(soy));

    screen.recreate(); // rotated: the four pages come back
    SoyManudoActivity again = screen.get();
    // The recreated screen's refresh button is clicked, and tab 3 must still load its page.
    again.findViewById(R.id.refreshButton).performClick();
    TestSupport.tab(again, 3);
    assertWebPage(again, "http://www.repretel.com/envivo-6");
  }

  /**
   * Clicks a home button, checks the class of the activity it started, and builds that activity
   * through setup from the same intent. Tests keep the returned controller to drive its lifecycle
   * later.
   */
  private <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
    home.findViewById(button).performClick();
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup();
  }

  /**
   * Searches the pager's pages for the web view whose last loaded URL matches; if more than one
   * matches, the last is kept. It then clicks that page's back and refresh buttons and expects
   * exactly one goBack and one reload on that same view.
   */
  private static void assertWebPage(Activity activity, String url) {
    ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpager);
    WebView web = null;
    for (int i = 0; i < pager.getChildCount(); i++) {
      WebView w = (WebView) pager.getChildAt(i).findViewById(R.id.webView);
      if (w != null && url.equals(shadowOf(w).getLastLoadedUrl())) {
        web = w;
      }
    }
    assertNotNull("no page shows " + url, web);
    // The view reports it can go back, so the back button has history to go to.
    shadowOf(web).setCanGoBack(true);
    ((View) web.getParent()).findViewById(R.id.goBack).performClick();
    ((View) web.getParent()).findViewById(R.id.refresh).performClick();
    assertEquals(1, shadowOf(web).getGoBackInvocations());
    assertEquals(1, shadowOf(web).getReloadInvocations());
  }

  /**
   * Finds a field declared on the given class itself, private or not, and makes it accessible.
   */
  private static Field field(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  /**
   * Counts the views attached through the activity's window manager that contain a banner1 view,
   * which are the banner windows currently shown.
   */
  private static int banners(Activity activity) {
    int n = 0;
    for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
      n += v.findViewById(R.id.banner1) != null ? 1 : 0;
    }
    return n;
  }

  /**
   * Compares the latest alert dialog's message with the text of the given string resource.
   */
  private static void assertDialog(int message) {
    assertEquals(RuntimeEnvironment.getApplication().getString(message),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  /**
   * Consumes the next started activity, which must be a chooser, and returns the intent it wraps.
   */
  private static Intent shared(Activity activity) {
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  /**
   * Consumes the next activity started for result, which must carry the platform action, and
   * returns its method-arguments bundle.
   */
  private static Bundle facebookArgs(Activity activity) {
    Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("com.facebook.platform.PLATFORM_ACTIVITY", intent.getAction());
    return intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
  }

  /** The Facebook app, as the SDK looks for it on an emulator build of a debuggable app. */
  private static void installFacebook() {
    // The generic brand and the debuggable flag set up the emulator debug case described above.
    ShadowBuild.setBrand("generic");
    RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    ComponentName app = new ComponentName("com.facebook.katana", "com.facebook.katana.Platform");
    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    // Registers a platform activity that answers the platform action in the default category, so
    // that intent resolves.
    pm.addActivityIfNotPresent(app);
    IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    pm.addIntentFilterForActivity(app, filter);
    // Registers FacebookVersions under the platform provider's authority, so version queries get
    // its two rows.
    Robolectric.setupContentProvider(FacebookVersions.class, "com.facebook.katana.provider.PlatformProvider");
  }
}
