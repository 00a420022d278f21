/*
 * Keeps JSON data in a named file in the app's private files directory. getLocalData parses the
 * stored file, or returns null when it is missing, unreadable or invalid. refreshDataIfNeeded
 * downloads only when the file is older than the given number of seconds, overwrites it, and
 * returns the new object.
 */
package com.alvivo.android.ligaapp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DataUtils
{
  public static JSONObject getLocalData(Context context, final String localFile)
  {
    try
    {
      File mydir = context.getFilesDir();
      File myFile = new File(mydir, localFile);

      if (myFile.exists())
      {
        FileInputStream inputStream = context.openFileInput(localFile);
        // The file is read in a single call into a buffer sized by available().
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        String rawJson = new String(buffer, "UTF-8");

        try
        {
          return new JSONObject(rawJson);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return null;
  }

  public static JSONObject refreshDataIfNeeded(Context context, final String url, final String localFile, int refreshTime)
  {
    try
    {
      File mydir = context.getFilesDir();
      File myFile = new File(mydir, localFile);

      if (myFile.exists())
      {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(myFile.lastModified()));
        // Both times are in seconds; a file written 3000 s ago with refreshTime 3600 gives 3000 <
        // 3600, so null is returned and nothing is downloaded.
        long modified = (cal.getTimeInMillis() / 1000);

        cal.setTime(new Date());
        long now = (cal.getTimeInMillis() / 1000);

        if ((now - modified) < refreshTime)
        {
          return null;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // Reached when the file is missing, stale, or its age check threw.
    JSONParser parser = new JSONParser();
    JSONObject json = parser.getJSONFromUrl(url);

    // If the download fails, json is null and the toString throws before the file is opened, so
    // the old file stays and null is returned.
    try
    {
      byte[] bytes = json.toString().getBytes();
      FileOutputStream outputStream = context.openFileOutput(localFile, Context.MODE_PRIVATE);
      outputStream.write(bytes);
      outputStream.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return json;
  }
}
