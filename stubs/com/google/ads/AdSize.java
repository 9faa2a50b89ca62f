// Stand-in for the old AdMob SDK's AdSize (no registry serves that SDK): ads are not rebuilt.
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

}
