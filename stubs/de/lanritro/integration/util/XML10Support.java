/*
 * Stand-in for the integration server's utility API, which can't be had here.
 */
package de.lanritro.integration.util;

public final class XML10Support {
	private XML10Support() {
	}

	/**
	 * Drops every character that XML 1.0 does not allow: Char ::= #x9 | #xA | #xD |
	 * [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF].
	 */
	public static String filterToValidXmlString(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		text.codePoints().filter(XML10Support::isValidXmlChar).forEach(sb::appendCodePoint);
		return sb.toString();
	}

	private static boolean isValidXmlChar(int c) {
		return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
				|| (c >= 0x10000 && c <= 0x10FFFF);
	}
}
