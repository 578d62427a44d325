/*
 * Finds parts of a parsed HTML document in dom4j form, matching element and attribute names
 * without regard to case. The public getters delegate to two private walkers: one follows a fixed
 * path of direct children level by level, and the other collects matches at any depth below a
 * starting element. No state is kept between calls, and the element a search starts from is never
 * matched itself.
 */
package de.lanritro.integration.adapter.htmlformextractor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

public class PartExtractor {
  /**
   * Follows the root, then a head child, then a title child, so <HTML><Head><TITLE> matches.
   * Returns the first title in document order, or null when none exists.
   */
  public static Element getTitle(Document doc) {
      List<Element> titles = selectPathByNameAnyCase(doc.getRootElement(), "head", "title");

      if(titles.isEmpty()) {
          return null;
      } else {
          return titles.get(0);
      }
  }

  public static List<Element> getForms(Document doc) {
      return selectElementsByNameAnyCaseAnyDepth(doc.getRootElement(), "form");
  }

  public static List<Element> getInputs(Element form) {
      return selectElementsByNameAnyCaseAnyDepth(form, "input");
  }

  public static List<Element> getTextareas(Element form) {
      return selectElementsByNameAnyCaseAnyDepth(form, "textarea");
  }

  public static List<Element> getSelects(Element form) {
      return selectElementsByNameAnyCaseAnyDepth(form, "select");
  }

  /**
   * Returns every child element whatever its name, not only option elements.
   */
  public static List<Element> getOptions(Element select) {
      return select.elements();
  }

  /**
   * The working set starts as just the root and is replaced, for each name, by the matching
   * children of its members. Once the set is empty it stays empty, and calling with no names gives
   * an empty list.
   */
  private static List<Element> selectPathByNameAnyCase(Element root, String ... names) {
      if(names.length == 0) {
          return new ArrayList<>();
      }

      List<Element> workingSet = new LinkedList<>();

      workingSet.add(root);

      for(String name : names) {
          String expected = name.toLowerCase();
          List<Element> results = new LinkedList<>();

          for(Element e : workingSet) {
              List<Element> children = e.elements();

              for(Element child : children) {
                  QName qname = child.getQName();

                  if(expected.equals(qname.getName().toLowerCase())) {
                      results.add(child);
                  }
              }
          }

          workingSet = results;
      }

      return workingSet;
  }

  /**
   * Walks in pre-order: each child is tested before its descendants, so an outer match comes
   * before nested ones. Nested matches, such as a form inside a form, are returned as well.
   */
  private static List<Element> selectElementsByNameAnyCaseAnyDepth(Element root, String name) {
      String expected = name.toLowerCase();
      List<Element> results = new LinkedList<>();
      List<Element> children = root.elements();

      for(Element child : children) {
          QName qname = child.getQName();

          if(expected.equals(qname.getName().toLowerCase())) {
              results.add(child);
          }

          results.addAll(selectElementsByNameAnyCaseAnyDepth(child, expected));
      }

      return results;
  }

  /**
   * Returns the text of the first attribute whose name matches without regard to case, or null
   * when none does.
   */
  public static String getAttributeAnyCase(Element base, String name) {
      String expected = name.toLowerCase();
      List<Attribute> attributes = base.attributes();

      for(Attribute attrib : attributes) {
          if(expected.equals(attrib.getName().toLowerCase())) {
              return attrib.getText();
          }
      }

      return null;
  }
}
