/*
 * Stand-in for the integration server's utility API, which can't be had here.
 */
package de.lanritro.integration.util;

import javax.xml.stream.XMLInputFactory;

public final class X4XMLReaderFactory {
	private X4XMLReaderFactory() {
	}

	public static XMLInputFactory createXMLInputFactory() {
		return XMLInputFactory.newInstance();
	}
}
