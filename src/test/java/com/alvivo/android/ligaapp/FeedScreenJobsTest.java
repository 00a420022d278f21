/*
 * Drives the feed screens end to end under Robolectric. Each test starts HomeActivity, may seed a
 * cached feed file, opens a screen by button, drawer section or list item, and waits until the
 * shown text or images match the downloaded data. Helpers turn a started intent into a running
 * activity and flatten a view tree's text with TestSupport.shown. They poll with
 * TestSupport.waitFor because downloads finish off the main thread. Seeding a cache that differs
 * from the feed lets a test tell the cached copy from the refreshed one.
 */
package com.alvivo.android.ligaapp;

import static com.alvivo.android.ligaapp.TestSupport.shown;
import static com.alvivo.android.ligaapp.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.fragments.HomeFragment;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** News, Stats, Soy Manudo's wallpapers and the drawer's Camerino, Multimedia, Líguese, Historia. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FeedScreenJobsTest {

  /**
   * Kept so that recreate can rebuild the same activity and refresh the home field.
   */
  private ActivityController<HomeActivity> screen;
  private HomeActivity home;

  @Before
  public void startHome() {
    // setup runs create, start and resume, and setUp in onCreate has already put the Inicio
    // section in the container.
    screen = Robolectric.buildActivity(HomeActivity.class).setup();
    home = screen.get();
  }

  @Test
  public void newsShowsCachedListRefreshesAndOpensDetails() throws Exception {
    // Seeds one cached item whose title differs from the feed, so the first list shown can only
    // come from the cache.
    cache("news", "{\"NOTICIAS\":[{\"TITULO\":\"Vieja\",\"FECHA\":\"ayer\"}]}");
    Activity news = click(home, home.findViewById(R.id.btn_home_1));
    ListView list = news.findViewById(R.id.newsList);
    waitShown(list, "Vieja|ayer|");
    // The refresh then replaces the cached item with the downloaded list.
    news.findViewById(R.id.refreshButton).performClick();
    waitShown(list, "Liga gana el clásico 2-1|14 de marzo de 2015|Venta de entradas");
    waitLoaded(list.getChildAt(0).findViewById(R.id.picture));
    Activity details = itemClick(news, list, 0);
    // The details screen holds its parts in the scroll view's single child; shown ends each text
    // it finds with a bar.
    ViewGroup content = (ViewGroup) ((ViewGroup) details.findViewById(R.id.scrollView)).getChildAt(0);
    assertEquals("Liga gana el clásico 2-1|14 de marzo de 2015|Liga Deportiva venció 2-1 a Club Sport"
        + " Heredia en el Estadio Central.|El equipo suma 20 puntos y es tercero.|", shown(content));
    waitLoaded(content.getChildAt(0));
  }

  @Test
  public void statsListsMatchesAndTableAndRefreshesTheShownTab() throws Exception {
    // Seeds an empty table, so the standings rows checked later can only come from the refresh.
    cache("standings", "{\"POSICIONES\":[]}");
    Activity stats = click(home, home.findViewById(R.id.btn_home_2));
    ListView calendar = stats.findViewById(R.id.calendarList);
    waitShown(calendar, "Copa de Invierno");
    // Played matches show a score and the upcoming one shows VS; the wildcards skip the row text
    // between matches that is not checked.
    assertTrue(shown(calendar).matches("Campeonato Nacional\\|Liga Deportiva\\|Club Sport Heredia\\|2 - 1\\|.*"
        + "\\|Deportivo San Pablo\\|Liga Deportiva\\|0 - 1\\|.*\\|Liga Deportiva\\|Universidad\\|VS\\|.*"));
    // red picks out the club's own goals, whether the club played at home (2 of 2 - 1) or away (1
    // of 0 - 1).
    assertEquals("2", red(calendar.getChildAt(0).findViewById(R.id.resultado)));
    assertEquals("1", red(calendar.getChildAt(1).findViewById(R.id.resultado)));
    // The calendar starts with row 1 selected, not the first row.
    assertEquals(1, calendar.getSelectedItemPosition());

    // Switches to the standings tab through the tab strip; the refresh that follows has to reach
    // that tab's list.
    tab(stats, 1);
    assertEquals(1, ((ViewPager) stats.findViewById(R.id.viewpager)).getCurrentItem());
    ListView table = stats.findViewById(R.id.standingsList);
    stats.findViewById(R.id.refreshButton).performClick();
    waitShown(table, "Villa Nueva FC");
    // Each standings row flattens to its position, its team and its numeric columns, each followed
    // by a bar.
    assertTrue(shown(table).startsWith("1|Club Sport Heredia|10|7|2|1|12|23|2|"));
    assertTrue(shown(table).contains("|3|Liga Deportiva|10|6|2|2|7|20|4|Club Sport Cartago|10|4|3|3|0|15|"));
    // The club's own position, 3 here, is read from the downloaded table.
    assertEquals("3", ((TextView) stats.findViewById(R.id.pos_actual)).getText().toString());
    // The club's row, third and so at index 2, gets the dark background, while the row before it
    // stays white.
    assertEquals(0xFF1C1C1C, ((ColorDrawable) table.getChildAt(2).getBackground()).getColor());
    assertEquals(0xFFFFFFFF, ((ColorDrawable) table.getChildAt(1).getBackground()).getColor());
  }

  @Test
  public void statsRefreshesAfterRecreationAndStopsSpinningWhenOffline() throws Exception {
    cache("standings", "{\"POSICIONES\":[]}");
    home.findViewById(R.id.btn_home_2).performClick();
    ActivityController<StatsActivity> stats =
        Robolectric.buildActivity(StatsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    tab(stats.get(), 1);
    // Recreating after the tab switch checks that refresh still reaches the standings list the
    // pager restored.
    stats.recreate();
    View refresh = stats.get().findViewById(R.id.refreshButton);
    refresh.performClick();
    waitShown(stats.get().findViewById(R.id.standingsList), "Villa Nueva FC");

    System.setProperty("http.proxyHost", "127.0.0.1"); // a closed port: every feed download fails
    System.setProperty("http.proxyPort", "9");
    try {
      refresh.performClick();
      // The refresh button spins while downloading; the wait then requires the animation to be
      // cleared when every download fails, not left running.
      assertTrue(refresh.getAnimation() != null);
      TestSupport.waitFor(() -> refresh.getAnimation() == null);
    } finally {
      // Clearing the proxy in finally keeps later tests online even when the wait times out.
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
  }

  @Test
  public void wallpapersRefreshAndOpenInTheViewer() throws Exception {
    cache("wallpapers", "{\"WALLPAPERS\":[]}");
    Activity soy = click(home, home.findViewById(R.id.btn_home_3));
    // Waits until the cached, empty list is bound before refreshing, so the count of 3 below comes
    // from the download.
    TestSupport.waitFor(() -> ((ListView) soy.findViewById(R.id.wallpapers)).getAdapter() != null);
    ListView list = soy.findViewById(R.id.wallpapers);
    soy.findViewById(R.id.refreshButton).performClick();
    // getChildCount only counts laid-out rows, so this makes sure row 1 exists before
    // getChildAt(1) is used.
    TestSupport.waitFor(() -> list.getCount() == 3 && list.getChildCount() > 1);
    waitLoaded(list.getChildAt(1).findViewById(R.id.wallpaper));
    Activity viewer = itemClick(soy, list, 1);
    // The viewer loads the wallpaper's image URL into its web view.
    assertEquals("https://storage.googleapis.com/img/fondo2-17202a.png",
        shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
  }

  @Test
  public void camerinoGroupsSquadAndOpensPlayerAndStaff() throws Exception {
    // Calls the drawer callback directly, which swaps the container fragment without opening the
    // drawer.
    home.onNavigationDrawerItemSelected(2);
    // The list exists only once the fragment's view is attached, so the test polls for it.
    TestSupport.waitFor(() -> home.findViewById(R.id.listView) != null);
    ListView list = home.findViewById(R.id.listView);
    waitShown(list, "Mario| Solano|");
    // Players are grouped by position under a header per group, with the staff under their own
    // header. The first name and the rest of the name are separate texts, and the second one
    // starts with a space.
    assertEquals("Porteros|Portero|Juan Pablo| Mora Solís|1|Portero|Carlos| Vega|23|Defensas|Defensa|Andrés|"
        + " Quesada|4|Defensa|Diego| Rojas|5|Delanteros|Delantero|Pedro| Alvarado Núñez|9|Cuerpo Técnico|"
        + "Entrenador|Mario| Solano|", shown(list));

    // Headers are drawn inside the first row of their group, so list positions count people: 0 to
    // 4 are players and 5 is the coach.
    Activity player = itemClick(home, list, 0);
    assertTrue(shown(player.findViewById(R.id.nombre).getRootView()).contains("Juan Pablo Mora Solís|"
        + "Posición|Portero|Nacimiento|3 de mayo de 1988|Número|1|Perfil|Derecho|Estatura|1,88 m|Peso|82 kg|"
        + "Clubes|Liga Deportiva, Villa Nueva FC|Debut|2007|Temporadas|9|Temporadas en LDA|6|Juegos|240|"
        + "Juegos con LDA|180|Juegos con la Selección|12|Títulos|3|Goles|0|"));
    // A social button starts a view intent whose data is the person's page URL.
    player.findViewById(R.id.twitterButton).performClick();
    assertEquals("https://files.example/page/twitter-jpmora",
        shadowOf(player).getNextStartedActivity().getDataString());

    Activity staff = itemClick(home, list, 5);
    assertTrue(shown(staff.findViewById(R.id.nombre).getRootView()).contains("Mario Solano|Puesto: |"
        + "Entrenador|Nacimiento: |8 de agosto de 1965|Trayectoria|Entrenador del primer equipo desde 2013.|"));
    // A person with no page for that network gets a disabled button.
    assertFalse(staff.findViewById(R.id.facebookButton).isEnabled());
    staff.findViewById(R.id.twitterButton).performClick();
    assertEquals("https://files.example/page/twitter-msolano",
        shadowOf(staff).getNextStartedActivity().getDataString());
  }

  @Test
  public void camerinoShowsAOneWordName() throws Exception {
    // A name without a space still shows, and no second-name text follows it.
    cache("camerino", "{\"PLANILLA\":[{\"NOMBRE\":\"Pelé\",\"POSICION\":\"Delantero\",\"NUMERO\":\"10\","
        + "\"GOLES\":\"3\",\"PREVIEW\":\"\",\"FOTO\":\"https://files.example/img/pele-f1c40f.png\"}],\"CUERPO_TECNICO\":[]}");
    home.onNavigationDrawerItemSelected(2);
    TestSupport.waitFor(() -> home.findViewById(R.id.listView) != null);
    waitShown(home.findViewById(R.id.listView), "Delanteros|Delantero|Pelé|10|");
  }

  @Test
  public void multimediaOpensVideoPageAndGalleryImage() throws Exception {
    home.onNavigationDrawerItemSelected(3);
    TestSupport.waitFor(() -> home.findViewById(R.id.listView) != null);
    ListView list = home.findViewById(R.id.listView);
    waitShown(list, "Resumen: Liga 2-1 Heredia|15 de marzo de 2015|Galería: entrenamiento|12 de marzo de 2015|");
    // Only video items show the play overlay, while gallery items keep its space with INVISIBLE.
    assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.videoPreview).getVisibility());
    assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.videoPreview).getVisibility());
    waitLoaded(list.getChildAt(0).findViewById(R.id.foto));

    Activity video = itemClick(home, list, 0);
    WebView web = video.findViewById(R.id.webView);
    assertEquals("https://storage.example/page/video-resumen", shadowOf(web).getLastLoadedUrl());
    // Following a link loads it in the same web view.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://storage.example/page/otra");
    assertEquals("https://storage.example/page/otra", shadowOf(web).getLastLoadedUrl());
    // Making a back step possible lets the goBack call from the button be counted.
    shadowOf(web).setCanGoBack(true);
    video.findViewById(R.id.goBack).performClick();
    assertEquals(1, shadowOf(web).getGoBackInvocations());
    video.findViewById(R.id.refresh).performClick();
    assertEquals(1, shadowOf(web).getReloadInvocations());

    Activity gallery = itemClick(home, list, 1);
    GridView grid = gallery.findViewById(R.id.grid);
    // The gallery grid holds three images, and item 2 opens the third one in the viewer.
    TestSupport.waitFor(() -> grid.getChildCount() == 3);
    Activity viewer = itemClick(gallery, grid, 2);
    assertEquals("https://storage.example/img/galeria1-c-f39c12.png",
        shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
  }

  @Test
  public void ligueseShowsMembersInfoAndServiceActions() throws Exception {
    home.onNavigationDrawerItemSelected(4);
    TestSupport.waitFor(() -> home.findViewById(R.id.scrollView) != null);
    // The page's content is the scroll view's single child, whose child 3 is an image that must
    // finish loading.
    ViewGroup info = (ViewGroup) ((ViewGroup) home.findViewById(R.id.scrollView)).getChildAt(0);
    waitShown(info, "Hágase socio|Beneficios|Entrada preferente a todos los partidos en casa.|"
        + "Inscripción en la tienda oficial del club.|");
    waitLoaded(info.getChildAt(3));
    // The second tab holds the contact buttons and the form links.
    tab(home, 1);
    assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    // Phone buttons start an intent with a tel: URI as data.
    assertEquals("tel:+50620000003", started(R.id.telefono3).getDataString());
    Intent mail = started(R.id.correo1);
    // The mail intent travels inside EXTRA_INTENT, as with a chooser, as a SENDTO with a mailto
    // URI whose @ is percent-encoded.
    assertEquals(Intent.ACTION_SENDTO, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    assertEquals("mailto:socios%40club.example",
        ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    // The join and renew buttons open the club's web forms.
    assertEquals("http://club.example/formulario-de-afiliacion/", started(R.id.btnAfiliar).getDataString());
    assertEquals("http://club.example/formulario-de-renovacion/", started(R.id.btnRenovar).getDataString());
  }

  @Test
  public void historiaShowsItsTabsAndFigurasExpandAndCollapse() throws Exception {
    home.onNavigationDrawerItemSelected(5);
    TestSupport.waitFor(() -> home.findViewById(R.id.viewpager) != null);
    View pager = home.findViewById(R.id.viewpager);
    waitShown(pager, "Historia del club|Fundación|El club se fundó en 1930 en el centro de la ciudad.|"
        + "Ha ganado 12 campeonatos nacionales.|");
    // Tabs 2 and 3 are text pages; tab 1 holds the figures list, which is checked last.
    tab(home, 2);
    waitShown(pager, "Títulos|Campeonatos nacionales|12 títulos de liga entre 1941 y 2010.|"
        + "Dos copas de campeones de la región.|");
    tab(home, 3);
    waitShown(pager, "Estadio Central|Capacidad: 15 000|Inaugurado en 1950 y renovado en 2008.|"
        + "Cuenta con césped natural e iluminación nocturna.|");
    tab(home, 1);
    TestSupport.waitFor(() -> home.findViewById(R.id.figuras) != null);
    ListView figuras = home.findViewById(R.id.figuras);
    waitShown(figuras, "Ramón Castro|Luis Mora|");
    // Tapping a figure expands its details under the name, which repeats as their heading; tapping
    // it again collapses them.
    figuras.performItemClick(figuras.getChildAt(0), 0, 0);
    waitShown(figuras, "Ramón Castro|Ramón Castro|Delantero, 1950-1962|Máximo goleador de la historia del club.|"
        + "Luis Mora|");
    figuras.performItemClick(figuras.getChildAt(0), 0, 0);
    waitShown(figuras, "Ramón Castro|Luis Mora|");
  }

  @Test
  public void historiaAndLigueseComeBackAfterRecreationAndTakeTheirPagesAlong() throws Exception {
    // Selects section 5 through TestSupport.drawerRow.
    TestSupport.drawerRow(home, 5);
    tab(home, 1); // Historia, Figuras and Títulos pages
    // After each recreation the section and its pager must come back, checked by the first page's
    // heading.
    recreate();
    tab(home, 3); // Títulos and Estadio pages
    recreate();
    waitShown(home.findViewById(R.id.viewpager), "Historia del club|");
    TestSupport.drawerRow(home, 4);
    tab(home, 1);
    recreate();
    waitShown(home.findViewById(R.id.viewpager), "Hágase socio|");
    TestSupport.drawerRow(home, 0);
    // Back on Inicio, only the drawer and the home fragment may remain, so pages left behind by
    // the sections would fail here; null slots are allowed.
    for (Fragment left : home.getSupportFragmentManager().getFragments()) {
      assertTrue(left == null || left instanceof NavigationDrawerFragment || left instanceof HomeFragment);
    }
  }

  /**
   * Rebuilds the activity through the same controller and idles briefly so restored fragments
   * attach before the next step.
   */
  private void recreate() throws Exception {
    screen.recreate();
    home = screen.get();
    TestSupport.idle(100);
  }

  /**
   * Writes a feed file into the app's private files before a screen opens, where the screens read
   * their cache from.
   */
  private static void cache(String file, String json) throws Exception {
    try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE)) {
      out.write(json.getBytes("UTF-8"));
    }
  }

  /**
   * Clicking only records the started intent; TestSupport.open builds and runs that activity so
   * the test can read it.
   */
  private static Activity click(Activity from, View view) throws Exception {
    view.performClick();
    return TestSupport.open(shadowOf(from).getNextStartedActivity());
  }

  private static Activity itemClick(Activity from, AdapterView<?> list, int position) throws Exception {
    // getChildAt indexes laid-out rows, so this assumes the wanted row is on screen.
    list.performItemClick(list.getChildAt(position), position, position);
    return TestSupport.open(shadowOf(from).getNextStartedActivity());
  }

  private Intent started(int button) {
    home.findViewById(button).performClick();
    return shadowOf(home).getNextStartedActivity();
  }

  /**
   * Polls until the flattened text contains the expected run; contains allows other rows before or
   * after it.
   */
  private static void waitShown(View view, String text) throws Exception {
    TestSupport.waitFor(() -> shown(view).contains(text));
  }

  /** The stand-in server's images are 40 pixels wide; the placeholders are not. */
  private static void waitLoaded(View image) throws Exception {
    TestSupport.waitFor(() -> ((ImageView) image).getDrawable().getIntrinsicWidth() == 40);
  }

  /**
   * Returns the text under the first span in the app's red, or null when no part of the text is
   * red.
   */
  private static String red(TextView view) {
    Spanned text = (Spanned) view.getText();
    for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
      if (span.getForegroundColor() == 0xFFFE0002) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
      }
    }
    return null;
  }
}
