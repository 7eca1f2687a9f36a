/*
 * Maps the server's numeric browser type to how a tapped banner opens its page, falling back to
 * EXTERNAL for unknown ids.
 */
package jp.co.privonia.gnadsdk;

public enum GNBrowserType {
	EXTERNAL(2), INTERNAL(1);

	private int id;
	private GNBrowserType(int id) {
		this.id = id;
	}

	protected static GNBrowserType fromId(int id) {
		for (GNBrowserType type : GNBrowserType.values()) {
			if (type.id == id) {
				return type;
			}
		}
		return EXTERNAL;
	}
}
