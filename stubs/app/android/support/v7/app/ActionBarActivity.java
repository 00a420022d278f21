package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: the app's screens
 * use only what FragmentActivity gives, with the framework action bar.
 */
public class ActionBarActivity extends FragmentActivity {
}
