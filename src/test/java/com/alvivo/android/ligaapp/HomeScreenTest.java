/*
 * Checks the home screen. Every drawer row opens its section and closes the drawer, the menu
 * button toggles the drawer, and Inicio shows the next match from the calendar feed and starts the
 * four screen buttons. One test seeds a cached calendar that shows before the download. It then
 * uses the backend's today switch to show a match played today with its score instead of its date.
 * Drawer motion is driven by idling the looper and calling computeScroll.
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
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.fragments.CamerinoFragment;
import com.alvivo.android.ligaapp.fragments.CheckInFragment;
import com.alvivo.android.ligaapp.fragments.ConfigurationFragment;
import com.alvivo.android.ligaapp.fragments.HistoryFragment;
import com.alvivo.android.ligaapp.fragments.HomeFragment;
import com.alvivo.android.ligaapp.fragments.MultimediaFragment;
import com.alvivo.android.ligaapp.fragments.SociosFragment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

  /**
   * The application context used to write cache files and to build the start intent.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private HomeActivity home;

  @Test
  public void drawerRowsShowTheirSections() throws Exception {
    home();
    DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
    View panel = home.findViewById(R.id.navigation_drawer);
    ListView rows = (ListView) ((ViewGroup) panel).getChildAt(0);
    // Row order matches HomeActivity's switch, so row i shows sections[i].
    String[] titles = {"Inicio", "Check-in", "Camerino", "Multimedia", "Líguese", "Historia", "Configuración"};
    Class<?>[] sections = {HomeFragment.class, CheckInFragment.class, CamerinoFragment.class,
        MultimediaFragment.class, SociosFragment.class, HistoryFragment.class, ConfigurationFragment.class};
    // Each pass opens the drawer with the menu button, checks the row title, taps the row, and
    // expects its fragment in the container with the drawer closed.
    for (int i = 0; i < 7; i++) {
      menuButton().performClick();
      settle(drawer);
      assertTrue(drawer.isDrawerOpen(panel));
      View row = rows.getChildAt(i);
      assertEquals(titles[i], ((TextView) row.findViewById(R.id.drawer_text)).getText().toString());
      rows.performItemClick(row, i, i);
      settle(drawer);
      Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
      assertEquals(sections[i], shown.getClass());
      // isShown also requires every ancestor to be visible, not only that the fragment was added.
      assertTrue(shown.getView().isShown());
      assertFalse(drawer.isDrawerOpen(panel));
    }
    // Two taps open and then close the drawer; isDrawerVisible is stricter than isDrawerOpen
    // because it also fails while the drawer is partly slid in.
    menuButton().performClick();
    settle(drawer);
    menuButton().performClick();
    settle(drawer);
    assertFalse(drawer.isDrawerVisible(panel));
  }

  @Test
  public void inicioShowsNextMatchAndOpensScreens() throws Exception {
    home();
    // The match fields are empty until the feed loads, so the test polls for the home team name.
    TestSupport.waitFor(() -> text(R.id.nombreCasa).length() > 0);
    assertEquals("Liga Deportiva", text(R.id.nombreCasa));
    assertEquals("Universidad", text(R.id.nombreVisita));
    assertEquals("Campeonato Nacional", text(R.id.torneo));
    assertEquals("Est. Estadio Central", text(R.id.estadio));
    assertEquals("20:00", text(R.id.hora));
    // The expected match lies five days after today, so only the day of the month and the word
    // after it are checked.
    assertTrue(text(R.id.fecha).startsWith(LocalDate.now().plusDays(5).getDayOfMonth() + " de "));
    // The weekday shows as a three-letter abbreviation.
    assertEquals(3, text(R.id.dia).length());
    // The logos of these two teams come from bundled drawables and are checked by resource id.
    assertEquals(R.drawable.logo_lda, shadowOf(logo(R.id.logoCasa).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.logo_ucr, shadowOf(logo(R.id.logoVisita).getDrawable()).getCreatedFromResId());
    int[] buttons = {R.id.btn_home_1, R.id.btn_home_2, R.id.btn_home_3, R.id.btn_home_4};
    Class<?>[] screens = {NewsActivity.class, StatsActivity.class, SoyManudoActivity.class, SocialMediaActivity.class};
    // Each home button starts its screen; only the intent's target class is checked, and the
    // activity is not run.
    for (int i = 0; i < 4; i++) {
      home.findViewById(buttons[i]).performClick();
      assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void inicioShowsCacheThenRefreshedAndTodaysMatch() throws Exception {
    // The cached calendar holds one upcoming match with a logo URL, so the match first shown comes
    // from the cache and its logo from a download.
    try (FileOutputStream out = app.openFileOutput("calendar", Context.MODE_PRIVATE)) {
      out.write(("{\"CALENDARIO\":{\"PASADO\":[],\"FUTURO\":[{\"CASA\":\"Villa Nueva FC\",\"VISITA\":\"Liga"
          + " Deportiva\",\"SIGLA-CASA\":\"VIL\",\"SIGLA-VISITA\":\"LDA\",\"TORNEO\":\"Copa\",\"ESTADIO\":\"Sur\","
          + "\"HORA\":\"15:00\",\"FECHA\":\"Dom 28 de diciembre\",\"LOGO-URL\":"
          + "\"http://liga-app-server.appspot.com/img/logo-vil-2e8b57.png\"}]}}").getBytes("UTF-8"));
    }
    home();
    // The downloaded logo is 40 pixels wide, and pixel (5, 5) must equal the colour code in its
    // file name, which tells it from a drawable.
    TestSupport.waitFor(() -> logo(R.id.logoCasa).getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) logo(R.id.logoCasa).getDrawable()).getBitmap().getWidth() == 40);
    assertEquals(0xff2e8b57, ((BitmapDrawable) logo(R.id.logoCasa).getDrawable()).getBitmap().getPixel(5, 5));
    // After half a second the cached match still shows, so opening with this cache does not
    // replace it on its own.
    TestSupport.idle(500);
    assertEquals("Villa Nueva FC", text(R.id.nombreCasa));
    assertEquals("Est. Sur", text(R.id.estadio));
    assertEquals("Dom", text(R.id.dia));
    assertEquals("28 de diciembre", text(R.id.fecha));

    // The refresh button lives in the custom action bar view, not in the activity layout.
    View refresh = home.getActionBar().getCustomView().findViewById(R.id.refreshButton);
    refresh.performClick();
    TestSupport.waitFor(() -> text(R.id.nombreCasa).equals("Liga Deportiva"));
    get("true");
    // The finally turns the backend switch off again, so other tests see the usual calendar even
    // when the wait fails.
    try {
      refresh.performClick();
      TestSupport.waitFor(() -> text(R.id.nombreVisita).equals("Club Sport Cartago"));
    } finally {
      get("false");
    }
    // A match played today shows its score and hides the date; the next refresh with the switch
    // off shows the date again.
    assertEquals("1 - 0", text(R.id.resultado));
    assertTrue(home.findViewById(R.id.resultado).isShown());
    assertFalse(home.findViewById(R.id.fecha).isShown());
    refresh.performClick();
    TestSupport.waitFor(() -> text(R.id.nombreVisita).equals("Universidad"));
    assertTrue(home.findViewById(R.id.fecha).isShown());
    assertFalse(home.findViewById(R.id.resultado).isShown());
  }

  /**
   * Builds and resumes a new HomeActivity on each call, so cache files written before the call are
   * read at start.
   */
  private void home() {
    home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
  }

  private View menuButton() {
    return home.getActionBar().getCustomView().findViewById(R.id.drawerButton);
  }

  private String text(int id) {
    return ((TextView) home.findViewById(id)).getText().toString();
  }

  private ImageView logo(int id) {
    return (ImageView) home.findViewById(id);
  }

  /**
   * Advances the looper 16 ms at a time and calls computeScroll, which steps the drawer's slide;
   * 100 rounds give the animation time to finish.
   */
  private static void settle(DrawerLayout drawer) throws Exception {
    for (int i = 0; i < 100; i++) {
      TestSupport.idle(16);
      drawer.computeScroll();
    }
  }

  /**
   * Calls the backend's setToday switch and reads the whole reply, so the change is made before
   * the test continues.
   */
  private static void get(String today) throws Exception {
    try (InputStream in = new URL("http://liga-app-server.appspot.com/setToday?on=" + today).openStream()) {
      in.readAllBytes();
    }
  }
}
