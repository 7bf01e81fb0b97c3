// Stand-in for the guohead ad SDK's banner view, which no registry serves: a plain strip with the
// word "Ad" where the banner would be. It loads and shows no ads.
package com.guohead.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class GuoheAdLayout extends TextView {

	public GuoheAdLayout(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}
}
