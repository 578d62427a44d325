package de.lanritro.integration.adapter.htmlformextractor;

import static de.lanritro.integration.adapter.AdapterRuns.document;
import static de.lanritro.integration.adapter.AdapterRuns.fileUrl;
import static de.lanritro.integration.adapter.AdapterRuns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlFormExtractorTest {

    private static final String DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final String PAGE = "<html><head><title>Order</title></head><body>"
            + "<form name=\"order\"><input type=\"text\" name=\"customer\" value=\"Ann\"/><input type=\"text\" id=\"city\"/>"
            + "<textarea name=\"note\">Ring twice</textarea><select name=\"size\">"
            + "<option value=\"s\" class=\"c\">Small</option><option value=\"m\" selected=\"selected\">Medium</option>"
            + "<option value=\"l\" style=\"color:red\">Large</option></select></form></body></html>";

    @TempDir
    Path dir;

    @Test
    void extractGivesTheTitleAndFormValues() throws Exception {
        assertEquals("Extract: status 1\n" + DECL + "<document><title>Order</title><order>"
                + "<customer>Ann</customer><city></city><note>Ring twice</note><size>"
                + "<option value=\"s\" readonly=\"false\" disabled=\"false\" selected=\"false\" cssClass=\"c\">Small</option>"
                + "<option value=\"m\" readonly=\"false\" disabled=\"false\" selected=\"true\">Medium</option>"
                + "<option value=\"l\" readonly=\"false\" disabled=\"false\" selected=\"false\" cssStyle=\"color:red\">Large</option>"
                + "</size></order></document>\n",
                run(dir, HtmlFormExtractor.class, PAGE, "Extract"));
    }

    @Test
    void integrateWritesChangedValuesBackIntoThePage() throws Exception {
        String xml = document(run(dir, HtmlFormExtractor.class, PAGE, "Extract"))
                .replace("Order</title>", "Order 2</title>")
                .replace("<city></city>", "<city>Bonn</city>")
                .replace("Ring twice", "Leave at door")
                .replace("selected=\"true\"", "selected=\"false\"")
                .replace("selected=\"false\" cssStyle", "selected=\"true\" cssStyle");

        String out = run(dir, HtmlFormExtractor.class, xml, "url=" + fileUrl(dir, "page.xhtml", PAGE), "Integrate");

        assertEquals("Integrate: status 1\n" + DECL + PAGE
                .replace("Order</title>", "Order 2</title>")
                .replace("id=\"city\"/>", "id=\"city\" value=\"Bonn\"/>")
                .replace("Ring twice", "Leave at door")
                .replace(" selected=\"selected\"", "")
                .replace("value=\"l\"", "value=\"l\" selected=\"selected\"") + "\n", out);
    }

    @Test
    void duplicateFormInXmlIsFilledFromTheFirst() throws Exception {
        String xml = "<document><order><customer>Bob</customer></order><order><customer>Eve</customer></order></document>";

        String out = run(dir, HtmlFormExtractor.class, xml, "url=" + fileUrl(dir, "page.xhtml", PAGE), "Integrate");

        assertTrue(out.contains("name=\"customer\" value=\"Bob\""), out);
    }

    @Test
    void partsAreFoundIgnoringCaseAndPrefix() throws Exception {
        String page = "<HTML xmlns:h=\"urn:h\"><Head><TITLE>T</TITLE></Head><body><div><h:FORM id=\"f\">"
                + "<INPUT Name=\"a\" VALUE=\"1\"/><h:Select><OPTION>x</OPTION></h:Select></h:FORM></div></body></HTML>";

        assertEquals("Extract: status 1\n" + DECL + "<document><title>T</title><f><a>1</a><Select>"
                + "<option readonly=\"false\" disabled=\"false\" selected=\"false\">x</option></Select></f></document>\n",
                run(dir, HtmlFormExtractor.class, page, "Extract"));
    }

    @Test
    void pageWithoutFormGivesTheTitleAlone() throws Exception {
        assertEquals("Extract: status 1\n" + DECL + "<document><title>T</title></document>\n",
                run(dir, HtmlFormExtractor.class, "<html><head><title>T</title></head><body/></html>", "Extract"));
    }

    @Test
    void unreadablePageSetsTheErrorStatus() throws Exception {
        String notXml = run(dir, HtmlFormExtractor.class, "<html><br></html>", "Extract");
        assertTrue(notXml.startsWith("Extract: status -1\norg.dom4j.DocumentException"), notXml);

        String noUrl = run(dir, HtmlFormExtractor.class, "<document/>", "Integrate");
        assertTrue(noUrl.startsWith("Integrate: status -1\njava.net.MalformedURLException"), noUrl);
    }
}
