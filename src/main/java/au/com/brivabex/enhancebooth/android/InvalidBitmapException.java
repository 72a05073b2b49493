/*
 * Signals that decoding a bitmap returned null, as an IOException with a fixed message.
 */
package au.com.brivabex.enhancebooth.android;

import java.io.IOException;

public class InvalidBitmapException extends IOException {

	private static final long serialVersionUID = -3843191242522590669L;
	
	public InvalidBitmapException() {
		super("Error loading bitmap.  Got back null for bitmap");
	}

}
