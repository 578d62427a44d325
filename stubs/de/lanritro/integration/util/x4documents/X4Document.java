/*
 * Stand-in for the integration server's utility API, which can't be had here.
 */
package de.lanritro.integration.util.x4documents;

import de.lanritro.integration.util.dom4j.DOM4jUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;

/**
 * A document passed between the steps of a process: its bytes, their encoding and MIME type.
 */
public class X4Document {
	private final byte[] content;
	private final String encoding;
	private final String mimeType;

	X4Document(byte[] content, String encoding, String mimeType) {
		this.content = content;
		this.encoding = encoding;
		this.mimeType = mimeType;
	}

	/**
	 * Parses the bytes as XML; content that isn't XML throws.
	 */
	public Document getAsDocument() throws DocumentException {
		return DOM4jUtils.readDocument(getAsInputStream());
	}

	public InputStream getAsInputStream() {
		return new ByteArrayInputStream(content);
	}

	public String getEncoding() {
		return encoding;
	}

	public String getMimeType() {
		return mimeType;
	}
}
