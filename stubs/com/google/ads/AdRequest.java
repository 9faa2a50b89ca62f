// Stand-in for the old AdMob SDK's AdRequest (no registry serves that SDK): ads are not rebuilt.
package com.google.ads;

import android.location.Location;

public class AdRequest {

	public void setLocation(Location location) {
	}

}
