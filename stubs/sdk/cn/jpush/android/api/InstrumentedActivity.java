/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.InstrumentedActivity. The push service is not
 * rebuilt here: this is a plain android.app.Activity that the splash screen extends.
 */
package cn.jpush.android.api;

import android.app.Activity;

/**
 * Activity base class of the push SDK; here it adds nothing to Activity.
 */
public class InstrumentedActivity extends Activity {
}
