/*
 * Validates an input document against a schema loaded from the configured URL and reports the
 * outcome both through the returned document and through the Status handed to init. doValidate
 * picks a RELAX NG or an XSD 1.0/1.1 schema factory and compiles the schema anew on each call. It
 * then validates a dom4j view of the input with an ErrorCollector chosen by the verbose flag.
 * Valid input is returned unchanged, validation failures return the collector's error document,
 * and setup or I/O failures return a text document holding the exception. init must run before
 * doValidate, since status is only assigned there.
 */
package de.lanritro.integration.adapter.xmlvalidator;

import com.google.common.annotations.VisibleForTesting;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.xerces.impl.Constants;
import org.dom4j.DocumentException;
import org.dom4j.io.DocumentSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * This adapter validates incoming XML documents against a XML Schema definition or a RELAX NG definition. It will
 * produce a valid output result document for a valid XML input document, or an error document if XML input document is
 * invalid.
 *
 * The export types are:
 * <ul>
 * <li>For success result, the exported document is the input document.
 * <li>For error result, the exported document is the errors.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "XML Validation", category = "XML Tools", description = "Validates an input XML document against an XML schema or a Relax NG schema. "
		+ "If the validated XML document is valid, the adapter outputs the document without modifications; "
		+ "If the document is invalid, an XML document with the corresponding error message will be output.",
		configurationBeanClass = XMLValidator.Configuration.class, version = "1.0.1")
public class XMLValidator implements Adapter {

	private static final Logger LOGGER = LoggerFactory.getLogger(XMLValidator.class);
	private static final String DEFAULT_ENCODING = StandardCharsets.UTF_8.name();
	private final Configuration config = new Configuration();
	/**
	 * Null until init is called; every path through doValidate writes to it.
	 */
	private Status status = null;

	/**
	 * Empty cleanup method.
	 */
	public void cleanup() throws AdapterException {
	}

	/**
	 * Implements the interface method {@link Adapter#getConfigurationBean()}.
	 *
	 * @see de.lanritro.integration.adapter.core.Adapter#getConfigurationBean()
	 */
	@Override
	public Configuration getConfigurationBean() {
		return config;
	}

	/**
	 * Stores the status used to report the validation result.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	@AdapterOperation(name = "Validate")
	public X4Document doValidate(final X4Document input) {
		// A missing schema URL skips validation entirely and returns an error text document.
		if (config.getSchemaUrl() != null) {
			final SchemaFactory schemaFactory;
			// The suffix alone decides the schema language: a URL ending in .rng selects RELAX NG
			// and ignores xsdVersion, and any other URL is treated as XML Schema.
			if (config.getSchemaUrl().endsWith(".rng")) {
				schemaFactory = SchemaFactory.newInstance(XMLConstants.RELAXNG_NS_URI);
			} else if ("1.1".equals(config.getXsdVersion())) {
				schemaFactory = SchemaFactory.newInstance(Constants.W3C_XML_SCHEMA11_NS_URI);
			} else {
				schemaFactory = SchemaFactory.newInstance(Constants.W3C_XML_SCHEMA10_NS_URI);
			}
			if (schemaFactory != null) {
				LOGGER.debug("Schema URL: {}", config.schemaUrl);
				try {
					// The schema is read and compiled from the URL on every call; nothing is
					// cached between documents.
					final Schema schema = schemaFactory.newSchema(getSchemaStreamSource());
					final Validator validator = schema.newValidator();
					final ErrorCollector errorHandler = createErrorCollector();
					validator.setErrorHandler(errorHandler);
					// A DocumentException from this conversion is handled by the general error
					// branch below, not as a validation result.
					final Source inputSource = new DocumentSource(input.getAsDocument());
					validator.validate(inputSource);
					// Needed for the verbose collector, which records errors without throwing; the
					// early-exit collector has already thrown from inside validate if anything was
					// reported.
					errorHandler.checkIfXmlIsValid();
					status.setOk();
					return input;

				} catch (final XMLValidationException e) {
					status.setStatus(2);
					return e.getX4Document();
				} catch (SAXException | DocumentException | IOException e) {
					// Schema loading, parsing and I/O problems are not validation results: the
					// output is the exception's toString text with no MIME type.
					LOGGER.error(e.getMessage(), e);
					status.setError();
					return X4DocumentFactory.createX4Document(e.toString(), DEFAULT_ENCODING, null);
				}
			} else {
				LOGGER.error("It was not possible to create a new instance of Schema factory for {}", config.getSchemaUrl());
				status.setError();
				return X4DocumentFactory
						.createX4Document("It was not possible to create a new instance of Schema factory for " + config.getSchemaUrl(),
								DEFAULT_ENCODING, null);
			}
		} else {
			LOGGER.error("Schema URL is not configured.");
			status.setError();
			return X4DocumentFactory.createX4Document("Schema URL is not configured.", DEFAULT_ENCODING, null);
		}
	}

	/**
	 * Package-visible so tests can supply another schema source; the URL is passed as the system
	 * ID that the schema factory resolves.
	 */
	@VisibleForTesting
	StreamSource getSchemaStreamSource() {
		return new StreamSource(config.schemaUrl);
	}

	private ErrorCollector createErrorCollector() {
		// Verbose gathers all messages into one document; otherwise the first warning or error
		// stops validation.
		return config.isVerbose() ? new VerboseErrorCollector() : new EarlyExitErrorCollector();
	}

	/**
	 * Configuration properties
	 */
	public class Configuration {

		/**
		 * Schema definition URL
		 */
		@AdapterParameterIdOverride("SchemaUrl")
		@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "schemaUrl", description = "Path to the schema definition (XML schema or Relax NG)", optional = false)
		private String schemaUrl;

		/**
		 * Verbose result
		 */
		@AdapterParameterIdOverride("Verbose")
		@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "verbose", description = "Result document contains detailed validation error messages (default: true)", defaultValue = "true", optional = false)
		private boolean verbose = true;

		/**
		 * The annotated default is 1.0 but the field starts as null; doValidate treats both the
		 * same.
		 */
		@AdapterParameterIdOverride("xsdVersion")
		@AdapterParameter(dataType = AdapterParameterDataType.ARRAY, displayName = "xsdVersion", description = "XSD validation schema version", defaultValue = "1.0", optional = false)
		@AllowedPropertiesValue({ @AllowedPropertyValue(displayName = "1.0", value = "1.0"),
				@AllowedPropertyValue(displayName = "1.1", value = "1.1") })
		private String xsdVersion;

		public String getSchemaUrl() {
			return schemaUrl;
		}

		public void setSchemaUrl(String schemaUrl) {
			this.schemaUrl = schemaUrl;
		}

		public boolean isVerbose() {
			return verbose;
		}

		public void setVerbose(boolean verbose) {
			this.verbose = verbose;
		}

		public String getXsdVersion() {
			return xsdVersion;
		}

		public void setXsdVersion(String xsdVersion) {
			this.xsdVersion = xsdVersion;
		}

	}

}
