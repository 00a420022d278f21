package com.alvivo.android.ligaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Waits for the app's background tasks, which post their results to the main looper. */
final class TestSupport {

  static void waitFor(Callable<Boolean> condition) throws Exception {
    // Polls every 10 ms for up to 20 s of wall time, then fails the test.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting");
      }
      idle(10);
    }
  }

  /** Lets ms of the main looper's clock pass, and as much real time for background threads. */
  static void idle(long ms) throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    // idleFor only advances the main looper's clock and runs what falls due; the sleep gives
    // background threads real time.
    Thread.sleep(ms);
  }

  /** Starts the activity an intent names, as Android would. */
  static Activity open(Intent intent) throws Exception {
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Taps the sliding tab at position, as the user does. */
  static void tab(Activity activity, int position) throws Exception {
    ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(position)
        .performClick();
    idle(100);
  }

  /** Taps the navigation drawer's row at position, as the user does. */
  static void drawerRow(Activity home, int position) throws Exception {
    ListView rows = (ListView) ((ViewGroup) home.findViewById(R.id.navigation_drawer)).getChildAt(0);
    // getChildAt counts only visible rows, so it matches the adapter position only while the list
    // is unscrolled.
    rows.performItemClick(rows.getChildAt(position), position, position);
    idle(100);
  }

  /** Texts of the shown TextViews under view, each followed by '|'. */
  static String shown(View view) {
    if (!view.isShown()) {
      return "";
    }
    // An empty TextView yields "", since it is no ViewGroup. Two shown labels A and B give "A|B|".
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      return ((TextView) view).getText() + "|";
    }
    StringBuilder texts = new StringBuilder();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      texts.append(shown(((ViewGroup) view).getChildAt(i)));
    }
    return texts.toString();
  }

  private TestSupport() {
  }
}
