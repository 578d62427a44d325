/*
 * Re-serializes an XML document with line breaks and indentation, using the dom4j pretty-print
 * format. getConfigurationBean returns the same Configuration object that the operation reads, so
 * the indentSize set on it decides the indent width. init must store the Status first, because a
 * parse or write failure is reported through it.
 */
package de.lanritro.integration.adapter.xmlformatter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;

import org.apache.axis.utils.ByteArrayOutputStream;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
	displayName = "XML Formatter", 
	category = "XML Tools", 
	description = "Provides formatting options for XML documents (e.g. line breaks and indentation).", 
	configurationBeanClass = XMLFormatterAdapter.Configuration.class, 
	version = "1.0.0")
public class XMLFormatterAdapter implements Adapter
{
	
	
	private Status status;
	
	public static class Configuration
	{
		/**
		 * The annotation declares 3 as the default. The Java field itself starts at 0 until the
		 * setter assigns a value.
		 */
		@AdapterParameter (
			dataType    = AdapterParameterDataType.INTEGER, 
			displayName = "indentSize", 
			description = "The size for indentations", 
			optional    = true,
			defaultValue = "3")
		private int indentSize;

		public int getIndentSize()
		{
			return indentSize;
		}
		
		public void setIndentSize(int indentSize)
		{
			this.indentSize = indentSize;
		}
	}

	private final Configuration cfg = new Configuration();
	
	
	
	@Override
	public void init(Status status, long actionId) throws AdapterException
	{
		this.status = status;
	}
	
	@AdapterOperation(
		name    = "PrettyPrint")
	public X4Document doPrettyPrint(X4Document input)
	{
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream())
		{
			OutputFormat format = OutputFormat.createPrettyPrint();
			// setIndent supplies one space, then setIndentSize replaces it with indentSize spaces.
			// So indentSize 3 indents each nesting level by three spaces, and 0 gives no indent
			// while the pretty-print line breaks remain.
			format.setIndent(" ");
			format.setIndentSize(cfg.getIndentSize());
			XMLWriter writer = new XMLWriter(baos, format);
			writer.write(input.getAsDocument());
			// The result keeps the input's encoding and MIME type; only the bytes are rewritten.
			return X4DocumentFactory.createX4Document(baos.toByteArray(), input.getEncoding(), input.getMimeType());
		}
		catch (IOException | DocumentException e)
		{
			// A parse failure in getAsDocument or a write error sets the error status and returns
			// a document built from the exception instead of formatted XML.
			status.setError();
			return X4DocumentFactory.createX4Document(e);
		}
	}
	
	@Override
	public Object getConfigurationBean()
	{
		return cfg;
	}

	@Override
	public void cleanup() throws AdapterException
	{
		
	}
}
