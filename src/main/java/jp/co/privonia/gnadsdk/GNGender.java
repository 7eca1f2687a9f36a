/*
 * Gender codes as ints with two text forms: toString throws InvalidParameterException for an
 * unknown value, while toRepr never throws and prints the raw number, e.g. 7 gives "<7>".
 */
package jp.co.privonia.gnadsdk;

import java.security.InvalidParameterException;

public final class GNGender {

	public static final int UNKNOWN = 0x0000;
	public static final int MALE    = 0x0001;
	public static final int FEMALE  = 0x0002;
	public static final int ALL     = 0x0003;

	private GNGender() {}

	public static String toString(int value) {
		switch (value) {
		case UNKNOWN:
			return "UNKNWON";
		case MALE:
			return "MALE";
		case FEMALE:
			return "FEMALE";
		case ALL:
			return "ALL";
		default:
			throw new InvalidParameterException("Unknwon: " + value);
		}
	}

	public static String toRepr(int value) {
		switch (value) {
		case UNKNOWN:
			return "<UNKNWON>";
		case MALE:
			return "<MALE>";
		case FEMALE:
			return "<FEMALE>";
		case ALL:
			return "<ALL>";
		default:    return "<" + value + ">";
		}
	}
}
