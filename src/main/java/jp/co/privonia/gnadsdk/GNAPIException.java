/*
 * Checked exception for ad-loading failures. Each Type holds a fixed message with a bracketed
 * code, which becomes the exception message, optionally with a wrapped cause.
 */
package jp.co.privonia.gnadsdk;

class GNAPIException extends Exception {

	public enum Type {

		APP_ID_IS_REQUIRED("App Id is required.[W001]"),
		INVALID_BANNER_DATA("Invalid banner data.[W002]"),
		BANNER_EMPTY("Banner data is empty.[W003]"),
		NETWORK_ERROR("An error occured while loading banner data.[W004]")
		;
	
		String message;

		private Type(String message) {
			this.message = message;
		}
	}

	public GNAPIException(Type type) {
		super(type.message);
	}

	public GNAPIException(Type type, Throwable throwable) {
		super(type.message, throwable);
	}

}
