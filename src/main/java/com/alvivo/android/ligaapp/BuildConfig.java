package com.alvivo.android.ligaapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
