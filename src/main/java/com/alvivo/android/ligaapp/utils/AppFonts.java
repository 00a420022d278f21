/*
 * Loads the app's Futura typefaces from the fonts folder in assets, one static getter per weight.
 * Each call builds a new Typeface from the file and keeps nothing between calls.
 */
package com.alvivo.android.ligaapp.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class AppFonts
{

  public static Typeface getFuturaBook(AssetManager assets)
  {
    return Typeface.createFromAsset(assets, "fonts/FuturaStd-Book.otf");
  }

  public static Typeface getFuturaBold(AssetManager assets)
  {
    return Typeface.createFromAsset(assets, "fonts/FuturaStd-Bold.otf");
  }

  public static Typeface getFuturaHeavy(AssetManager assets)
  {
    return Typeface.createFromAsset(assets, "fonts/FuturaStd-Heavy.otf");
  }

  public static Typeface getFuturaLightItalic(AssetManager assets)
  {
    return Typeface.createFromAsset(assets, "fonts/FuturaStd-LightOblique.otf");
  }

  public static Typeface getFuturaMedium(AssetManager assets)
  {
    return Typeface.createFromAsset(assets, "fonts/FuturaStd-Medium.otf");
  }
}
