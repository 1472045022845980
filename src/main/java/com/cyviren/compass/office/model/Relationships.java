/*
 * Maps relationship ids to target paths from a relationships part: parseRelations adds one entry
 * per direct Relationship child, and getTarget looks one up.
 */
package com.cyviren.compass.office.model;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 关系对照表信息.
 * 
 */
public class Relationships extends XmlNodeBase {
    /** <rId, target path> */
    private Map<String, String> targets;

    public Relationships() {
        targets = new HashMap<String, String>();
    }
    
    public String getTarget(String rid) {
        return targets.get(rid);
    }

    public void parseRelations(Element root) throws Exception {
        this.element = root;
        childNodes = (NodeList) xpath.evaluate("./Relationship", this.element, XPathConstants.NODESET);
        for (int i=0; i<childNodes.getLength(); ++i) {
            scratchElement = (Element) childNodes.item(i);
            String id = scratchElement.getAttribute("");
            String target = scratchElement.getAttribute("Target");
            // A repeated id keeps the last Target, and getTarget returns null for an id never
            // added.
            targets.put(id, target);
        }
    }

    public void clear() {
        targets.clear();
    }
}
