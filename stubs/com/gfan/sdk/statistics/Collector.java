// Stand-in for the gfan statistics SDK, which no registry serves: it records nothing and sends
// nothing, so that the activity's lifecycle calls run.
package com.gfan.sdk.statistics;

import android.content.Context;

public class Collector {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
