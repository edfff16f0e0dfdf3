// Stand-in for kobjects' org.kobjects.base64.Base64 (not served by any registry): hands decoding
// on to the JDK's MIME decoder, which skips line breaks as the original does.
package org.kobjects.base64;

public class Base64 {
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
