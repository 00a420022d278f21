/*
 * Checks DataUtils.refreshDataIfNeeded against the cached file "news". While the file is younger
 * than the interval, it returns null and leaves the file alone. When the file is older, or the
 * interval is 0, it downloads the feed, returns it and stores it. Each test starts from a one-key
 * cached object written before it runs.
 */
package com.alvivo.android.ligaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alvivo.android.ligaapp.utils.DataUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed screens' cache rule: cached file first, a download when it is older than the interval. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

  private static final String FEED = "http://content-host.example/app/data/noticias.txt";
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void cacheOldCopy() throws Exception {
    try (FileOutputStream out = context.openFileOutput("news", Context.MODE_PRIVATE)) {
      out.write("{\"OLD\":1}".getBytes("UTF-8"));
    }
  }

  /**
   * Backdates the cached file's modification time so its age is known; for example, 1800 seconds
   * against an interval of 3600 counts as fresh.
   */
  private void age(int seconds) {
    File file = new File(context.getFilesDir(), "news");
    file.setLastModified(System.currentTimeMillis() - seconds * 1000L);
  }

  @Test
  public void freshCopyIsKeptStaleOrRefreshedOneIsDownloadedAndStored() throws Exception {
    age(1800);
    assertNull(DataUtils.refreshDataIfNeeded(context, FEED, "news", 3600));
    assertEquals(1, DataUtils.getLocalData(context, "news").getInt("OLD"));

    // An interval of 0 treats any age as stale, so this downloads even though the 1800-second file
    // counted as fresh a moment ago.
    JSONObject forced = DataUtils.refreshDataIfNeeded(context, FEED, "news", 0);
    assertEquals(3, forced.getJSONArray("NOTICIAS").length());

    // Rewrites the one-key copy so the stale case starts again from content that differs from the
    // feed.
    cacheOldCopy();
    age(7200);
    JSONObject stale = DataUtils.refreshDataIfNeeded(context, FEED, "news", 3600);
    assertEquals(3, stale.getJSONArray("NOTICIAS").length());
    assertEquals(stale.toString(), DataUtils.getLocalData(context, "news").toString());
  }

  @Test
  public void failedDownloadKeepsOldFileAndGivesNull() throws Exception {
    // A feed that cannot be downloaded gives null and must leave the cached file as it was.
    assertNull(DataUtils.refreshDataIfNeeded(context, "http://content-host.example/app/data/none.txt", "news", 0));
    assertEquals(1, DataUtils.getLocalData(context, "news").getInt("OLD"));
  }
}
