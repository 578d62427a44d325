package de.lanritro.integration.adapter.htmlformextractor;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * An HTML page and the forms found in it. The parts keep their elements in the page, so changing
 * them changes the page.
 */
public class ExtractedDocument {
    final Document source;
    final List<ExtractedForm> forms = new ArrayList<>();

    public ExtractedDocument(Document source) {
        this.source = source;

        for(Element form : PartExtractor.getForms(source)) {
            forms.add(new ExtractedForm(form));
        }
    }
}
