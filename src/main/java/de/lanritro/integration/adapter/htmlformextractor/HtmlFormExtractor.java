package de.lanritro.integration.adapter.htmlformextractor;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.dom4j.DocumentException;

/**
 * Extract turns an HTML page (well-formed) into XML holding its title and form values. Integrate
 * writes such XML back into the page read from the configured URL.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
    displayName = "HTML Form Extractor",
    category = "XML Tools",
    description = "Extracts the title and the form values of an HTML page as an XML document, and writes such a document back into the page.",
    configurationBeanClass = HtmlFormExtractor.Configuration.class,
    version = "1.0.0")
public class HtmlFormExtractor extends BaseAdapter {
    private final Configuration config = new Configuration();

    @Override
    public Object getConfigurationBean() {
        return config;
    }

    @AdapterOperation(name = "Extract")
    public X4Document doExtract(X4Document input) {
        try {
            ExtractedDocument document = new ExtractedDocument(input.getAsDocument());

            getStatus().setOk();
            return X4DocumentFactory.createX4Document(FormToXml.convert(document));
        }
        catch (DocumentException e) {
            LogHelper.generalError(e);
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    @AdapterOperation(name = "Integrate")
    public X4Document doIntegrate(X4Document input) {
        try (InputStream page = new URL(config.getUrl()).openStream()) {
            ExtractedDocument document = new ExtractedDocument(DOM4jUtils.readDocument(page));

            XmlToForm.integrate(input.getAsDocument(), document);
            getStatus().setOk();
            return X4DocumentFactory.createX4Document(document.source);
        }
        catch (IOException | DocumentException e) {
            LogHelper.generalError(e);
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e);
        }
    }

    public static class Configuration {
        @AdapterParameter(dataType = AdapterParameterDataType.STRING,
                displayName = "url",
                description = "URL of the HTML page that Integrate writes the values into",
                optional = true)
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
