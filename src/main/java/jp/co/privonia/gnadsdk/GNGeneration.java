/*
 * Age brackets as single-bit flags, so several can be OR-ed into one int; ALL is 0x3F, the OR of
 * all six brackets.
 */
package jp.co.privonia.gnadsdk;

public final class GNGeneration {

	public static final int UNKNOWN    = 0x0000;
	public static final int UNDER_20   = 0x0001;
	public static final int TWENTIES   = 0x0002;
	public static final int THIRTIES   = 0x0004;
	public static final int FORTIES    = 0x0008;
	public static final int FIFTIES    = 0x0010;
	public static final int OVER_SIXTY = 0x0020;
	public static final int ALL        = 0x003F;

	private GNGeneration() {}

}
