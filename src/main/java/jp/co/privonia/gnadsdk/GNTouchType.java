package jp.co.privonia.gnadsdk;

/**
 * How a user's touch acts on the ad: TAP clicks on a tap, TOUCHDOWN clicks on a touch-down, and
 * TAP_AND_FLICK clicks on a tap and pages on a flick.
 */
public enum GNTouchType {
	TAP, TOUCHDOWN, TAP_AND_FLICK
}
