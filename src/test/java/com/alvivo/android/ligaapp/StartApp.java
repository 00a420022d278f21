/*
 * Runs the app's start as a single test with native graphics so the screen can really be drawn. It
 * opens the launch intent, follows the splash screen to the activity it starts, and waits for the
 * nombreCasa view to get text. It then prints the text shown on the screen and writes the whole
 * window to a PNG.
 */
package com.alvivo.android.ligaapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start, as the launcher does it: run with -Dtest=StartApp (see README). Prints the
 * home screen's texts and writes its picture to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    // The host's media: every sound the app plays lasts a second.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Activity splash = TestSupport.open(launch);
    TestSupport.idle(2000);
    Intent next = shadowOf(splash).getNextStartedActivity();
    // Fails with a message if the splash screen started nothing within two seconds.
    assertNotNull("the splash screen opened nothing", next);
    final Activity home = TestSupport.open(next);
    final TextView casa = (TextView) home.findViewById(R.id.nombreCasa);
    TestSupport.waitFor(() -> casa.getText().length() > 0);
    TestSupport.idle(500);

    View screen = home.getWindow().getDecorView();
    System.out.println("== " + home.getClass().getSimpleName());
    // The text from TestSupport.shown is split on '|' into one line each.
    System.out.println(TestSupport.shown(screen).replace('|', '\n'));
    // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
    Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(picture));
    // The path is relative to the working directory; the try block closes the file even if
    // compress throws.
    try (FileOutputStream out = new FileOutputStream("target/home.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== picture: target/home.png");
  }
}
