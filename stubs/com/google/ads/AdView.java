// Stand-in for the old AdMob SDK's AdView (no registry serves that SDK): a hidden view that loads no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setVisibility(GONE);
	}

	/**
	 * Does nothing here; the SDK's loadAd requests an ad.
	 */
	public void loadAd(AdRequest request) {
	}

}
