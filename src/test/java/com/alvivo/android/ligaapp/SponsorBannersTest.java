/*
 * Checks the banner window that HomeActivity adds at the bottom of the screen. It covers which
 * sponsor each of the two banner buttons shows, the stored index that advances as sponsors are
 * shown, and the page a tap opens. It also checks that the window is removed on stop and the same
 * view is added back on resume. The index is set to 2 before the activity starts. shows() waits
 * for a banner to display an expected pixel color before tapping it.
 */
package com.alvivo.android.ligaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.alvivo.android.ligaapp.utils.UserPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SponsorBannersTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private HomeActivity home;

  @Test
  public void bannersRotateOpenTheSponsorAndFollowTheScreen() throws Exception {
    // With the index set to 2, banner2 shows sponsor3 first and the index then reads 3; after
    // banner1 shows sponsor1, it reads 1.
    UserPreferences.saveAdvIndex(app, 2);
    ActivityController<HomeActivity> screen =
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
    home = screen.get();
    View ad = windows().get(0);
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) ad.getLayoutParams();
    // The banner view is a system alert window with bottom gravity.
    assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, params.type);
    assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);

    ImageButton banner2 = (ImageButton) ad.findViewById(R.id.banner2);
    shows(banner2, 0xff2ecc71, "https://sponsors.example/page/sponsor3");
    assertEquals(3, UserPreferences.getAdvIndex(app));
    long shown = SystemClock.uptimeMillis();
    shows((ImageButton) ad.findViewById(R.id.banner1), 0xffe74c3c, "https://sponsors.example/page/sponsor1");
    // banner1's sponsor appears no sooner than 5 s after banner2's was seen.
    assertTrue(SystemClock.uptimeMillis() - shown >= 5000);
    assertEquals(1, UserPreferences.getAdvIndex(app));

    TestSupport.idle(4500); // late in banner1's turn
    screen.pause().stop();
    // Stopping removes the banner window, and the restart below adds the same view back.
    assertFalse(windows().contains(ad));
    screen.restart().start().resume();
    assertTrue(windows().contains(ad));
    // After the restart, banner2 shows sponsor2.
    shows(banner2, 0xff3498db, "https://sponsors.example/page/sponsor2");
    TestSupport.idle(3000); // banner1's slide, left pending by stop, does not cut sponsor2's turn short
    assertEquals(2, UserPreferences.getAdvIndex(app));
  }

  /**
   * Lists the views attached through the activity's window manager, read from its Robolectric
   * shadow.
   */
  private List<View> windows() {
    return ((ShadowWindowManagerImpl) Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE))).getViews();
  }

  /**
   * Waits until the banner's drawable is a bitmap whose pixel at (1, 1) has the given color, then
   * taps it and expects a view intent on the given page.
   */
  private void shows(ImageButton banner, int color, String page) throws Exception {
    TestSupport.waitFor(() -> {
      Drawable image = banner.getDrawable();
      return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getPixel(1, 1) == color;
    });
    banner.performClick();
    Intent opened = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(page, opened.getDataString());
  }
}
