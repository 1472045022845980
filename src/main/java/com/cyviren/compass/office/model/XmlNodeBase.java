package com.cyviren.compass.office.model;

import com.jaldevel.drive.kernel.util.RFile;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class XmlNodeBase {
    protected static final XPath xpath = XPathFactory.newInstance().newXPath();

    protected RFile file;

    protected Element element;

    protected Element scratchElement;

    protected NodeList childNodes;

    public void setFile(RFile file) {
        this.file = file;
    }

    /**
     * The node as html (or, for fills and fonts, as css); a node with nothing to show of its own
     * gives "".
     */
    public String toHtml() throws Exception {
        return "";
    }

    /** The css of a fill or a font: what toHtml gives. */
    public String toCss() throws Exception {
        return toHtml();
    }

    /** Reads the node from its xml element. */
    public void parse(Element element) throws Exception {
        this.element = element;
    }

    /** Drops what the node read, so it can be garbage collected with its document. */
    public void reset() {
    }

    public void release() {
        reset();
    }

}
