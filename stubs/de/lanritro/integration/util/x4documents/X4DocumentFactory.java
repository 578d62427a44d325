/*
 * Stand-in for the integration server's utility API, which can't be had here.
 */
package de.lanritro.integration.util.x4documents;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public final class X4DocumentFactory {
	private static final String UTF_8 = StandardCharsets.UTF_8.name();

	private X4DocumentFactory() {
	}

	/**
	 * Serializes the document as UTF-8 XML.
	 */
	public static X4Document createX4Document(Document document) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			XMLWriter writer = new XMLWriter(out, new OutputFormat());
			writer.write(document);
			writer.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return createX4Document(out.toByteArray(), UTF_8, "text/xml");
	}

	/**
	 * A plain text document holding the exception's text.
	 */
	public static X4Document createX4Document(Exception exception) {
		return createX4Document(exception.toString(), UTF_8, "text/plain");
	}

	public static X4Document createX4Document(String content, String encoding, String mimeType) {
		return createX4Document(content.getBytes(Charset.forName(encoding)), encoding, mimeType);
	}

	public static X4Document createX4Document(byte[] content, String encoding, String mimeType) {
		return new X4Document(content, encoding, mimeType);
	}
}
