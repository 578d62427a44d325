package de.lanritro.integration.adapter.htmlformextractor;

import org.dom4j.Element;

public class ExtractedTextarea {
    final Element source;

    ExtractedTextarea(Element source) {
        this.source = source;
    }
}
