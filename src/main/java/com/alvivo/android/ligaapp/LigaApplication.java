/*
 * Sets up the shared ImageCache when the process starts, and hands each activity that cache plus
 * an advertisement view. getCache calls initInstance again before getInstance. loadAdvertisement
 * builds a new AdvertisementView on every call, so each screen stops and restarts its own.
 */
package com.alvivo.android.ligaapp;

import android.app.Activity;
import android.app.Application;

import com.alvivo.android.ligaapp.utils.AdvertisementView;
import com.alvivo.android.ligaapp.utils.ImageCache;

public class LigaApplication extends Application {
    
    @Override
    public void onCreate() {
       super.onCreate();
       initSingletons();
    }
    
    protected void initSingletons() {
    	ImageCache.initInstance(this);
    }
    
    /**
     * Initializes the shared cache, if it is not yet, before returning the single instance.
     */
    public ImageCache getCache (Activity context) {
    	ImageCache.initInstance(context);
    	return ImageCache.getInstance();
    }
    
    public AdvertisementView loadAdvertisement (Activity context) {
    	return new AdvertisementView(context);
    }
    
}
