/*
 * Named ad sizes as width and height pairs, with fromValue mapping a pair back to its constant.
 */
package jp.co.privonia.gnadsdk;

public enum GNAdSize {
	W320H50(320, 50), W320H48(320, 48), W300H250(300, 250), W728H90(728, 90), W460H60(468, 60), W120H600(120, 600), W160H600(160, 600);
	
	public final int w;
	public final int h;
	
	private GNAdSize(int w, int h) {
		this.w = w;
		this.h = h;
	}
	
	int getWidth() { return w; }
	int getHeight(){ return h; }
	
	public static GNAdSize fromValue(int w, int h)
	{
		// Unmatched pairs default to W320H50; for example fromValue(1, 1) returns W320H50, while
		// fromValue(300, 250) returns W300H250.
		GNAdSize ret = W320H50;
		for (GNAdSize adSize : GNAdSize.values()) {
			if(adSize.getWidth() == w && adSize.getHeight() == h)
			{
				ret = adSize;
			}
		}
		return ret;
	}
}
