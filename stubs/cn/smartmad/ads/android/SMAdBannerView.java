/*
 * Stand-in for the SmartMad banner (an ad service: no ad is fetched). A real view that shows a
 * plain placeholder banner for its ad space.
 */
package cn.smartmad.ads.android;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class SMAdBannerView extends TextView {

	public SMAdBannerView(Activity activity, String adSpaceId, int adSize) {
		super(activity);
		setText("Ad " + adSpaceId);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}
}
