// Stand-in for the Crashlytics crash-reporting kit (not served by any registry): a plain Kit that
// reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
