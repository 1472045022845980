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

}
