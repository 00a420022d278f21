/*
 * Keeps a disk cache of up to 80 bitmaps keyed by URL, each saved as a PNG in the app's private
 * files under a random numeric name. A HashMap finds nodes by URL, and a doubly linked list orders
 * them from first, the most recently used, to last. getImage moves a hit to the front, and adding
 * past capacity evicts the tail and deletes its file. The list is written to the imageCache file
 * after each add and rebuilt in the constructor. The static insertImage is separate and writes a
 * bitmap to the shared media store.
 */
package com.alvivo.android.ligaapp.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageCache
{
  private static ImageCache instance;

  public static void initInstance(Context context)
  {
    if (instance == null)
    {
      instance = new ImageCache(context.getApplicationContext());
    }
  }

  public static ImageCache getInstance()
  {
    return instance;
  }

  /**
   * A list entry: next points toward older entries, previous toward newer ones, and first has a
   * null previous.
   */
  private class ImageNode
  {
    ImageNode next;
    ImageNode previous;
    String url;
    String fileName;

    public ImageNode(String url, String fileName)
    {
      this.url = url;
      this.fileName = fileName;
    }
  }

  /**
   * Eviction happens when the 81st entry is added.
   */
  private final int MAX_CAPACITY = 80;
  private final int MAX_ID = 9999999;
  private final String FILE_NAME = "imageCache";

  private final String INDEX_KEY = "CACHE_INDEX";
  private final String URL_KEY = "URL";
  private final String NAME_KEY = "FILE_NAME";

  private Context context;
  private Map<String, ImageNode> index;
  private ImageNode first;
  private ImageNode last;

  private ImageCache(Context context)
  {
    this.context = context;

    first = null;
    last = null;
    index = new HashMap<String, ImageNode>();

    loadCache();
  }

  /**
   * Checks only the index, not whether the file still exists, and leaves the recency order alone.
   */
  public boolean hasImage(String url)
  {
    return (index.containsKey(url));
  }

  /**
   * Returns null for unknown URLs and does not change the recency order.
   */
  public String getFilename(String url)
  {
    String fileName = null;

    if (index.containsKey(url))
    {
      ImageNode node = index.get(url);
      fileName = node.fileName;
    }

    return fileName;
  }

  public Bitmap getImage(String url)
  {
    Bitmap bitmap = null;

    if (index.containsKey(url))
    {
      ImageNode node = index.get(url);

      // Any node other than first has a non-null previous, so it can be unlinked and pushed to the
      // front. For example, the list A, B, C becomes C, A, B after getting C, and last becomes B.
      if (first != node)
      {
        node.previous.next = node.next;

        if (node.next != null)
        {
          node.next.previous = node.previous;
        }
        else
        {
          last = node.previous;
        }

        first.previous = node;
        node.next = first;
        node.previous = null;
        first = node;
      }

      // Can still return null if the file is gone or cannot be decoded; the entry stays in the
      // index.
      bitmap = getSavedBitmap(node.fileName);
    }

    return bitmap;
  }

  public void addImage(Bitmap image, String url)
  {
    // A URL already present is ignored, so an image is never replaced.
    if (!index.containsKey(url))
    {
      ImageNode newNode = new ImageNode(url, createName());
      saveBitmap(image, newNode.fileName);

      addNode(newNode);
      saveCache();
    }
  }

  private void addNode(ImageNode newNode)
  {
    if (first != null)
    {
      newNode.next = first;
      first.previous = newNode;
    }

    first = newNode;

    if (last == null)
    {
      last = newNode;
    }

    index.put(newNode.url, newNode);

    // With capacity 80, at least two nodes exist here, so last.previous is non-null when the tail
    // is dropped.
    if (index.size() > MAX_CAPACITY)
    {
      deleteBitmap(last.fileName);
      index.remove(last.url);
      last = last.previous;
      last.next = null;
    }
  }

  public void saveBitmap(Bitmap image, String name)
  {
    try
    {
      FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
      // PNG is lossless, so the quality value of 100 has no effect.
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void deleteBitmap(String name)
  {
    context.deleteFile(name);
  }

  public Bitmap getSavedBitmap(String name)
  {
    Bitmap bitmap = null;

    try
    {
      FileInputStream in = context.openFileInput(name);
      final byte[] buffer = new byte[in.available()];
      in.read(buffer);
      in.close();
      Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
      // decodeByteArray returns null for bad data; the copy then throws, and null is returned.
      bitmap = bmp.copy(Bitmap.Config.ARGB_8888, false);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    return bitmap;
  }

  /**
   * Inserts a media store row, writes the bitmap into it as a JPEG at quality 50, and asks for a
   * mini thumbnail. It returns the row's content URI as a string, or null after deleting the row
   * when source is null or any step throws.
   */
  public static final String insertImage(ContentResolver cr, Bitmap source, String title, String description)
  {
    ContentValues values = new ContentValues();
    values.put(Images.Media.TITLE, title);
    values.put(Images.Media.DISPLAY_NAME, title);
    values.put(Images.Media.DESCRIPTION, description);
    values.put(Images.Media.MIME_TYPE, "image/jpeg");

    values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
    values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());

    Uri url = null;
    String stringUrl = null;

    try
    {
      url = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);

      if (source != null)
      {
        OutputStream imageOut = cr.openOutputStream(url);
        try
        {
          source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
        }
        finally
        {
          imageOut.close();
        }

        long id = ContentUris.parseId(url);
        Thumbnails.getThumbnail(cr, id, Thumbnails.MINI_KIND, null);
      }
      else
      {
        cr.delete(url, null, null);
        url = null;
      }
    }
    catch (Exception e)
    {
      if (url != null)
      {
        cr.delete(url, null, null);
        url = null;
      }
    }

    if (url != null)
    {
      stringUrl = url.toString();
    }

    return stringUrl;
  }

  private String createName()
  {
    Random r = new Random();
    // Gives a name from 1.png to 9999999.png; for example, nextInt returning 41 gives 42.png.
    return (r.nextInt(MAX_ID) + 1) + ".png";
  }

  private void saveCache()
  {
    try
    {
      JSONArray cache = new JSONArray();
      // Walks from first to last, so the file lists the most recently used entries first.
      ImageNode pointer = first;

      while (pointer != null)
      {
        JSONObject node = new JSONObject();
        node.put(URL_KEY, pointer.url);
        node.put(NAME_KEY, pointer.fileName);

        cache.put(node);
        pointer = pointer.next;
      }

      JSONObject json = new JSONObject();
      json.put(INDEX_KEY, cache);

      FileOutputStream outputStream = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
      outputStream.write(json.toString().getBytes());
      outputStream.close();
    }
    catch (Exception ex)
    {
      // No tragic error
    }
  }

  private void loadCache()
  {
    try
    {
      // On first run the file does not exist; the exception leaves the cache empty.
      FileInputStream inputStream = context.openFileInput(FILE_NAME);
      final byte[] buffer = new byte[inputStream.available()];
      inputStream.read(buffer);
      inputStream.close();
      String rawJson = new String(buffer, "UTF-8");
      JSONObject json = new JSONObject(rawJson);
      JSONArray cache = json.getJSONArray(INDEX_KEY);

      // Entries are saved most recent first and addNode prepends, so read them back to front
      for (int x = cache.length() - 1; x >= 0; x--)
      {
        JSONObject entry = cache.getJSONObject(x);
        String url = entry.getString(URL_KEY);
        String name = entry.getString(NAME_KEY);

        addNode(new ImageNode(url, name));
      }
    }
    catch (Exception ex)
    {
      // No tragic error
    }
  }
}
