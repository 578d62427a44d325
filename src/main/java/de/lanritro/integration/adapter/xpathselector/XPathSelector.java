/*
 * Applies a configured XPath expression to an input XML document and returns the matches one per
 * call. On the first Select call it evaluates the expression. When forEach is set, it stores the
 * resulting cursor in the engine context under a key made of the class name plus the configured
 * id, so later calls resume from the stored position. Each match comes back as an XML document, or
 * as plain text for non-element nodes. Once the matches are exhausted, the timeout status is set
 * and the stored cursor is dropped; Clear drops it explicitly.
 */
package de.lanritro.integration.adapter.xpathselector;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.io.Serializable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

@RequiresLicense(violationReaction=Reaction.Log)
@AdapterDescription(displayName = "XPath Iterator", description = "Selects a node set, a node or node content using an XPath expression in an input XML "
		+ "document, and outputs a node set as XML document or values as text document. The adapter can either iterate through all matching nodes and output "
		+ "the results successively (ForEach loop) or it can output the result of the first match.", category = "XML Tools", configurationBeanClass = XPathSelector.XPathSelectorConfig.class, version = "1.0.0")
public class XPathSelector extends BaseAdapter implements Serializable {
	private static final long serialVersionUID = -7089176668615368116L;
	/**
	 * Configuration bean handed to the framework; an id of 0 is replaced by the action id in init.
	 */
	private final XPathSelectorConfig config = new XPathSelectorConfig();

	@Override
	public XPathSelectorConfig getConfigurationBean() {
		return config;
	}

	@Override
	public void init(Status status, long actionId, ProjectExplorer projectExplorer) throws AdapterException {
		super.init(status, actionId, projectExplorer);
		// use the action ID when no ID is configured, to avoid mixing of iterations from successive XPathSelectors
		if (config.getId() == 0) {
			config.setId(actionId);
		}
	}

	@AdapterOperation(name = "Select")
	public X4Document doSelect(X4Document input) {
		X4Document result = null;
		EngineContext context = ProcessContext.getEngineContext();
		// Context key is the class name with the id appended, e.g. id 1005 gives the class name
		// followed by "1005"; the lookup yields no cursor while no iteration is in progress.
		Object obj = context.getObject(this.getClass().getName() + Long.toString(config.getId()));
		XPathSelectedNodes nodes = null;
		
		try {

			if (obj instanceof XPathSelectedNodes) { // not first iteration, retrieve last selection of nodes from context
				nodes = (XPathSelectedNodes) obj;
			} else { // first iteration, compute selection of nodes from input document
				// Parsing the input can throw DocumentException, which is handled below by
				// returning the error text.
				List<Node> nodesList = input.getAsDocument().selectNodes(config.getXpath());
				nodes = new XPathSelectedNodes(nodesList, input.getEncoding());
				// Without forEach the cursor is not stored, so every call re-evaluates the
				// expression and returns only the first match.
				if (config.isForEach()) {
					context.setObject(this.getClass().getName() + Long.toString(config.getId()), nodes);
				}
			}
			// With zero matches the first call falls straight to the else branch and returns null.
			if (nodes.hasNext()) {
				result = nodes.getNext();
				getStatus().setOk();
			} else {
				// Running out of matches is reported through the timeout status rather than ok or
				// error, which is how a caller can detect the end of the loop.
				getStatus().setTimeoutExceed();
				if (config.isForEach()) {
					// Removing the key makes the next call start a fresh selection on its new
					// input.
					context.removeObject(this.getClass().getName() + Long.toString(config.getId()));
				}
			}
			return result;
		} catch (DocumentException e) {
			LogHelper.generalError(e);
			getStatus().setError();
			// The exception text is returned as a UTF-8 document alongside the error status.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
		
	}
	
	@AdapterOperation(name = "Clear")
	public X4Document doClear(X4Document input) {
		try {

			EngineContext context = ProcessContext.getEngineContext();
			// Removes whatever is stored under this instance's class name plus id, so it affects
			// an iteration only when the ids match.
			context.removeObject(this.getClass().getName() + Long.toString(config.getId()));
			getStatus().setOk();
		} catch (Exception e) {
			LogHelper.generalError(e);
			getStatus().setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
		
		// A successful Clear returns no document.
		return null;
	}

	/**
	 * Holds the xpath expression, the forEach flag and the context id; as an inner class it is
	 * tied to its adapter instance.
	 */
	public class XPathSelectorConfig implements Serializable {
		private static final long serialVersionUID = -3305071819652107618L;

		@AdapterParameterIdOverride("XPath")
		@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "xpath", description = "XPath expression applied to the input XML document", optional = false)
		String xpath = null;

		@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "forEach", description = "Select the first node or all matching nodes", optional = true, defaultValue = "true")
		boolean forEach = true;

		@AdapterParameterIdOverride("Id")
		@AdapterParameter(dataType = AdapterParameterDataType.INTEGER, displayName = "id", 
				description = "Unique ID of the XPath Iterator Adapter component "
						+ "within the process context or within the process "
						+ "instance (when using several independently "
						+ "iterating XPath Iterator Adapters in the same "
						+ "process context) if Id = 0 the Action ID is used. "
						+ "It is mandatory to set a different ID "
						+ "(recommended: values > 1000) for operation 'Clear'", 
				optional = true, defaultValue = "0")
		private long id = 0L;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public boolean isForEach() {
			return forEach;
		}

		public void setForEach(boolean forEach) {
			this.forEach = forEach;
		}

		public String getXpath() {
			return xpath;
		}

		public void setXpath(String xpath) {
			this.xpath = xpath;
		}
	
	}

	/**
	 * Cursor over the matched nodes, kept in the engine context between calls; index only moves
	 * forward, and the input's encoding is kept for text output.
	 */
	public class XPathSelectedNodes implements Serializable {
		private static final long serialVersionUID = 105483283629639099L;

		private List<Node> nodeList = null;
		private int index = 0;
		private String encoding = null;

		public XPathSelectedNodes(List<Node> nodes, String encoding) {
			nodeList = nodes;
			this.encoding = encoding;
		}

		public boolean hasNext() {
			return index < nodeList.size();
		}

		public X4Document getNext() {
			if (index < nodeList.size()) {
				// Post-increment means that, after the last node is returned, hasNext reports
				// false.
				Node node = nodeList.get(index++);
				if(node instanceof Document) {
					Document doc = (Document)node;
					return X4DocumentFactory.createX4Document(doc);
				} else if(node instanceof Element) {
					Element ele = (Element)node;
					// The element is copied so it can become the root of a new document without
					// altering the source document.
					Document doc = DocumentHelper.createDocument(ele.createCopy());
					return X4DocumentFactory.createX4Document(doc);
				} else {
					// Attributes, text and other non-element nodes are returned as their text
					// content, typed text/plain.
					return X4DocumentFactory.createX4Document(node.getText(), encoding, "text/plain");
				}
			} else
				return null;

		}
	}
}
