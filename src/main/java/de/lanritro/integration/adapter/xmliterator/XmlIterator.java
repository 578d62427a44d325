/*
 * Splits an XML document read from a URL into one small document per child of its root, returning
 * one child per doIterate call. Between calls, the open stream, the StAX reader, the events up to
 * the root start tag, a built root end tag and the nesting depth are kept in the process
 * EngineContext under keys ending in the configured id. Status OK means another child may follow.
 * Status 0 means the root ended and the state was dropped, and doClear drops the state early.
 */
package de.lanritro.integration.adapter.xmliterator;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
	displayName = "XML Iterator", 
	category = "XML Tools", 
	description = "Reads a document from a URL (Uniform Resource Locator) and outputs the document for each child of the document root.", 
	configurationBeanClass = XmlIterator.Configuration.class, 
	version = "1.0.0")
public class XmlIterator implements Adapter, Serializable, XmlIteratorOperations
{
	private static final long serialVersionUID = 5147118453992486421L;
	private static final Logger LOGGER = LoggerFactory.getLogger(XmlIterator.class);

	/**
	 * These are key prefixes for the EngineContext, and each key gets the cfg id appended.
	 * Iterators with different ids keep separate state, while two with the same id share it.
	 */
	private static final String CONTEXT_READER = "XmlIterator-reader";
	private static final String CONTEXT_ROOT_LIST = "XmlIterator-root-list";
	private static final String CONTEXT_ROOT_END = "XmlIterator-root-end";
	private static final String CONTEXT_LEVEL = "XmlIterator-level";
	private static final String CONTEXT_INPUT = "XmlIterator-input";

	private final Configuration cfg = new Configuration();
	private Status status;

	@Override
	public void init(Status status, long actionId) throws AdapterException
	{
		this.status = status;
		// An id of 0 means none was configured, so the action id becomes the key suffix; a
		// configured id is kept.
		if(cfg.getId() == 0)
			cfg.setId(actionId);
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

	public static class Configuration
	{
		@AdapterParameter(
			dataType = AdapterParameterDataType.STRING,
			displayName = "url",
			description = "Uniform Resource Locator (URL) with any valid protocol (http://, ftp://, xstore://, file:// etc.)",
			optional = false)
		private String url;

		@AdapterParameter(
			dataType = AdapterParameterDataType.INTEGER,
			displayName = "id",
			description = "The Id for the adapter (default is action id).",
			optional = true,
			defaultValue = "0")
		private long id;

		public long getId()
		{
			return id;
		}

		public void setId(long id)
		{
			this.id = id;
		}

		public String getUrl()
		{
			return url;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}
	}

	@Override
	@AdapterOperation(name = "Iterate")
	public X4Document doIterate(X4Document input)
	{
		XMLInputFactory factory = X4XMLReaderFactory.createXMLInputFactory();

		XMLEvent eventRoot = null;
		List<XMLEvent> rootEventsList = null;
		XMLEvent eventRootEnd = null;

		boolean rootReaded = false;
		boolean endReached = false;

		EngineContext context = ProcessContext.getEngineContext();

		// A stored root list means an earlier call already read the prolog and the root start tag,
		// so this call replays them instead of reading them again.
		rootEventsList = (List<XMLEvent>)context.getObject(CONTEXT_ROOT_LIST + cfg.getId());

		if(rootEventsList == null)
			rootEventsList = new ArrayList<>();
		else
			rootReaded = true;

		eventRootEnd = (XMLEvent)context.getObject(CONTEXT_ROOT_END + cfg.getId());

		XMLEventFactory eventFactory = XMLEventFactory.newInstance();

		// Depth counts open elements, so 1 means inside the root but outside any child. A stored
		// value resumes where the last call stopped, normally at 1.
		Integer lvl = (Integer)context.getObject(CONTEXT_LEVEL + cfg.getId());
		int level = 0;

		if(lvl != null)
			level = lvl;

		try
		{
			XMLEventReader reader = (XMLEventReader)context.getObject(CONTEXT_READER + cfg.getId());
			InputStream inputStream = null;

			// Only a call without a stored reader opens the URL and stores the stream at once, so
			// clearState closes it whichever way this call ends. Otherwise inputStream stays null,
			// so saveState keeps the stored stream.
			if(reader == null)
			{
				URL url = new URL(cfg.getUrl());
				inputStream = url.openStream();
				context.setObject(CONTEXT_INPUT + cfg.getId(), inputStream);
				reader = factory.createXMLEventReader(inputStream);
			}


			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLEventWriter writer = XMLOutputFactory.newInstance().createXMLEventWriter(baos);

			if(rootReaded)
				for (XMLEvent xmlEvent : rootEventsList)
					add(writer, xmlEvent);


			// Writes the root prolog once, then one child of the root per call
			while(reader.hasNext())
			{
				XMLEvent event = (XMLEvent)reader.next();

				if(event.isStartElement())
					level++;

				if(event.isEndElement())
					level--;

				if(!rootReaded)
				{
					// Until the root start tag appears, every event is collected, such as the
					// document start, comments or whitespace. On the root start the whole list is
					// written once and kept for replay in later calls.
					rootEventsList.add(event);

					if(event.isStartElement())
					{
						eventRoot = event;
						// The root end tag is built from the root's name, so each partial output
						// can be closed without reading the real end tag.
						eventRootEnd = eventFactory.createEndElement(eventRoot.asStartElement().getName(), null);
						rootReaded = true;
						for(XMLEvent xmlEvent : rootEventsList)
							add(writer, xmlEvent);
					}
				}
				else
				{
					// Depth above 1 is inside the current child, and text at depth 1 lies between
					// children; both are copied. Any other event is written and then ends this
					// call: a child's end tag or a comment at depth 1, or the real root end at
					// depth 0.
					if(level > 1 || (level == 1 && event.isCharacters()))
					{
						writer.add(event);
					}
					else
					{
						writer.add(event);

						// Take the document <r><a>x</a><b/></r>. The first call returns
						// <r><a>x</a></r> and leaves depth at 1, and the second returns
						// <r><b></b></r>. The third call reads </r> at depth 0, so endReached is
						// set and no extra root end is added.
						if(event.isEndElement() && level == 0)
						{
							endReached = true;
						}

						if(!endReached)
							writer.add(eventRootEnd);

						break;
					}
				}
			}

			writer.flush();

			// If the reader is exhausted or the real root end was read, status becomes 0 and the
			// state is dropped. Otherwise the reader and depth are saved, and OK signals that
			// another call may yield a child.
			if(reader.hasNext())
			{
				if(endReached)
				{
					status.setStatus(0);
					clearState();
				}
				else
				{
					saveState(reader, rootEventsList, eventRootEnd, level, inputStream);
					status.setOk();
				}
			}
			else
			{
				status.setStatus(0);
				clearState();
			}

			return X4DocumentFactory.createX4Document(baos.toByteArray(),
														"UTF-8",
														"text/xml");
		}
		catch (Exception e)
		{
			// Any failure, such as a bad URL, an I/O error or malformed XML, is logged and sets
			// the error status. The state is dropped and the stream closed, so the next call
			// starts over from the URL.
			LogHelper.generalError(e);
			status.setError();
			clearState();
			return X4DocumentFactory.createX4Document(e);
		}
	}

	@Override
	@AdapterOperation(name = "Clear")
	public X4Document doClear(X4Document input)
	{
		try
		{
			// Closes the stream and removes all stored state, so the next Iterate reopens the URL
			// and starts from the first child. The input passes through unchanged.
			clearState();
			status.setOk();
			return input;
		}
		catch (Exception e)
		{
			LogHelper.generalError(e);
			status.setError();
			clearState();
			return X4DocumentFactory.createX4Document(e);
		}
	}

	private void add(XMLEventWriter writer, XMLEvent event) throws XMLStreamException
	{
		if(event.getEventType() == XMLEvent.CHARACTERS)
			writer.add(event.asCharacters());
		else
			writer.add(event);
	}

	private void clearState()
	{
		EngineContext context = ProcessContext.getEngineContext();
		context.removeObject(CONTEXT_READER + cfg.getId());
		context.removeObject(CONTEXT_ROOT_LIST + cfg.getId());
		context.removeObject(CONTEXT_ROOT_END + cfg.getId());
		context.removeObject(CONTEXT_LEVEL + cfg.getId());
		// The stream is fetched before its key is removed so it can still be closed. A failed
		// close is only logged, since the other keys are already gone.
		InputStream existingInput = (InputStream)context.getObject(CONTEXT_INPUT + cfg.getId());
		context.removeObject(CONTEXT_INPUT + cfg.getId());

		if(existingInput != null)
		{
			try
			{
				existingInput.close();
			}
			catch (IOException e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	private void saveState(XMLEventReader reader, List<XMLEvent> rootEventsList, XMLEvent eventRootEnd, int level, InputStream input)
	{
		EngineContext context = ProcessContext.getEngineContext();
		InputStream existingInput = (InputStream)context.getObject(CONTEXT_INPUT + cfg.getId());

		// Only a newly opened stream replaces the stored one
		if(input != null && existingInput != null && existingInput != input)
		{
			try
			{
				existingInput.close();
				context.removeObject(CONTEXT_INPUT + cfg.getId());
			}
			catch (IOException e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}

		context.setObject(CONTEXT_READER + cfg.getId(), reader);
		context.setObject(CONTEXT_ROOT_LIST + cfg.getId(), rootEventsList);
		context.setObject(CONTEXT_ROOT_END + cfg.getId(), eventRootEnd);
		context.setObject(CONTEXT_LEVEL + cfg.getId(), level);

		if(input != null)
			context.setObject(CONTEXT_INPUT + cfg.getId(), input);
	}
}
