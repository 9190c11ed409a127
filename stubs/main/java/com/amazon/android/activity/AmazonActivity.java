// Stand-in for the app store's licensing library (not served by any registry): the base
// activity that the licence check (Kiwi) is tied to. Only Activity's own members are used.
package com.amazon.android.activity;

import android.app.Activity;

public class AmazonActivity extends Activity {
}
