/*
 * Internal callback that receives either the loaded banner list or the failure.
 */
package jp.co.privonia.gnadsdk;

import java.util.ArrayList;

interface GNAdLoadEventListener {
	abstract void loadFinished(ArrayList<GNBanner> tags);
	abstract void loadFailed(GNAPIException exception);
}
