/*
 * Fills a vertical LinearLayout inside a given ScrollView from a JSON content array, adding one
 * view per row according to the row's type: title, subtitle, text or image. Text rows use Futura
 * weights with fixed sizes and margins, in the colour set by setColor. Images load from their URL
 * with a placeholder. setColor and setHasPadding affect only views added after they are called.
 */
package com.alvivo.android.ligaapp.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvivo.android.ligaapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonContentScrollView
{
  private static final String TITULO = "TITULO";
  private static final String SUBTITULO = "SUBTITULO";
  private static final String TEXTO = "TEXTO";
  private static final String IMAGEN = "IMAGEN";

  /**
   * Used only for image rows added by loadContent.
   */
  private boolean hasPadding = true;
  private int hMargin;
  private LinearLayout layout;
  private Activity context;
  private ImageCache cache;

  private int color = Color.BLACK;

  public JsonContentScrollView(Activity context, ScrollView scrollView, ImageCache cache)
  {
    this.context = context;
    this.cache = cache;

    // Left and right margin for every text label.
    hMargin = UiUtils.toDP(context, 10);

    layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // A ScrollView accepts a single direct child, so one instance is built per ScrollView.
    scrollView.addView(layout, layoutParam);
  }

  public void setHasPadding(boolean hasPadding)
  {
    this.hasPadding = hasPadding;
  }

  public void setColor(int color)
  {
    this.color = color;
  }

  public void loadContent(JSONObject content)
  {
    // Clears earlier content so that calling again replaces it instead of appending.
    layout.removeAllViews();

    try
    {
      JSONArray data = content.getJSONArray(ServerKeys.CONTENIDO.value);

      for (int x = 0; x < data.length(); x++)
      {
        JSONObject row = data.getJSONObject(x);

        String type = row.getString(ServerKeys.TIPO.value);

        // Rows of any other type are skipped.
        if (TITULO.equals(type))
        {
          addTitle(row.getString(ServerKeys.CONTENIDO.value));
        }
        else if (SUBTITULO.equals(type))
        {
          addSubtitle(row.getString(ServerKeys.CONTENIDO.value));
        }
        else if (IMAGEN.equals(type))
        {
          addImage(row, hasPadding);
        }
        else if (TEXTO.equals(type))
        {
          addText(row.getString(ServerKeys.CONTENIDO.value));
        }
      }
    }
    catch (JSONException ex)
    {
      ex.printStackTrace();
    }
  }

  public void addTitle(String value)
  {
    // Title: heavy weight, size 16, 10dp above and below.
    addTextLabel(value, AppFonts.getFuturaHeavy(context.getAssets()), 16, 10, false);
  }

  public void addSubtitle(String value)
  {
    addTextLabel(value, AppFonts.getFuturaHeavy(context.getAssets()), 12, 10, false);
  }

  /**
   * Underlined medium weight; loadContent never adds dates, so only direct callers get them.
   */
  public void addDate(String value)
  {
    addTextLabel(value, AppFonts.getFuturaMedium(context.getAssets()), 12, 5, true);
  }

  public void addText(String value)
  {
    addTextLabel(value, AppFonts.getFuturaBook(context.getAssets()), 12, 5, false);
  }

  public void addImage(JSONObject image, boolean hasMargins)
  {
    UrlImageView imageView = new UrlImageView(context, null);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

    int margin = 0;

    // Margins are vertical only: 10dp above and below, none at the sides.
    if (hasMargins)
    {
      margin = UiUtils.toDP(context, 10);
    }

    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParam.setMargins(0, margin, 0, margin);
    // The view is added before the JSON is read, so a missing key leaves an empty image view in
    // place.
    layout.addView(imageView, layoutParam);

    try
    {
      UiUtils.loadImageUrl(cache, imageView, image.getString(ServerKeys.URL.value), R.drawable.loading750x410);

      int width = image.getInt(ServerKeys.WIDTH.value);
      int height = image.getInt(ServerKeys.HEIGHT.value);

      UiUtils.setImageHeight(context, imageView, width, height);
    }
    catch (JSONException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * A full-width bar 4dp high in a fixed colour; loadContent does not add it.
   */
  public void addDivision()
  {
    View view = new View(context);
    view.setBackgroundColor(Color.parseColor("#FE0002"));

    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.toDP(context, 4));
    layout.addView(view, layoutParam);
  }

  private void addTextLabel(String msg, Typeface font, int size, int margin, boolean underlined)
  {
    TextView text = new TextView(context);
    text.setText(msg);
    text.setTypeface(font);
    text.setTextSize(size);
    text.setTextColor(color);
    // Adds 10 px of extra spacing between lines, with a multiplier of 1.
    text.setLineSpacing(10, 1);

    if (underlined)
    {
      // ORs in the underline flag and keeps the paint flags already set.
      text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    int vMargin = UiUtils.toDP(context, margin);

    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParam.setMargins(hMargin, vMargin, hMargin, vMargin);

    layout.addView(text, layoutParam);
  }
}
