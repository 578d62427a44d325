package de.lanritro.integration.adapter.htmlformextractor;

import org.dom4j.Element;

public class ExtractedSelect {
    final Element source;

    ExtractedSelect(Element source) {
        this.source = source;
    }
}
