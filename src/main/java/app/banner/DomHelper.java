/*
 * Helpers for looping over element children. Call firstChildElement, then call nextSiblingElement
 * on each result until it returns null.
 */
package app.banner;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks the element children of a DOM node, skipping text and comment nodes.
 */
public final class DomHelper {

    private DomHelper() {
    }

    public static Element firstChildElement(Node parent) {
        Node child = parent.getFirstChild();
        // Skips every node that is not an element, such as text, comments or processing
        // instructions. When no element follows, the loop runs out to null.
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        // A null child passes through the cast unchanged, so a parent with no element children
        // yields null.
        return (Element) child;
    }

    public static Element nextSiblingElement(Element element) {
        Node sibling = element.getNextSibling();
        while (sibling != null && sibling.getNodeType() != Node.ELEMENT_NODE) {
            sibling = sibling.getNextSibling();
        }
        return (Element) sibling;
    }
}
