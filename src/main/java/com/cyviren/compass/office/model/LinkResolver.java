/*
 * Keeps, for each worksheet, the mapping from relationship id to target read from the package's
 * sheet relationship parts, in one static map shared by all callers. loadRelations must run before
 * getTarget or resolve. It clears the map and reads sheet1, sheet2 and so on until a part is
 * missing, parsing each one with parseRelations.
 */
package com.cyviren.compass.office.model;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.office.constant.OfficeConstants;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LinkResolver {
    /**
     * The outer key is the sheet number as a string, starting at "1". The inner map goes from
     * Relationship Id to Target.
     */
    private static Map<String, Map<String, String>> relationMaps = new HashMap<String, Map<String, String>>();

    /** The name the sheet model calls getTarget by. */
    public static String resolve(int sheetIndex, String id) {
        return getTarget(sheetIndex, id);
    }

    public static String getTarget(int sheetIndex, String id) {
        String target = null;
        try {
            Map<String, String> sheetRelations = relationMaps.get(String.valueOf(sheetIndex));
            // A sheet with no loaded relations makes this throw, which is caught so the result is
            // null, as it is for an unknown id.
            target = sheetRelations.get(id);
        } catch (Exception e) {
            e.getMessage();
        }
        return target;
    }

    public static void loadRelations(RFile file) throws Exception {
        relationMaps.clear();
        int sheetIndex = 1;
        // Numbering must be unbroken: if the part for sheet2 is absent, sheet3 and later are never
        // read.
        while (true) {
            String name = "xl/worksheets/_rels/sheet" + sheetIndex + ".xml.rels";
            InputStream is = OfficeConstants.openEntry(file, name);
            if (is == null) {
                break;
            }
            parseRelations(is, String.valueOf(sheetIndex));
            is.close();
            sheetIndex++;
        }
    }

    private static void parseRelations(InputStream is, String sheetIndex) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // External entities resolve to empty input, so parsing never fetches them.
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = builder.parse(is);
        Element root = doc.getDocumentElement();

        NodeList relationships = (NodeList) XmlNodeBase.xpath.evaluate("./Relationship", root, XPathConstants.NODESET);
        Map<String, String> relations = new HashMap<String, String>();

        for (int i = 0; i < relationships.getLength(); i++) {
            Element relationship = (Element) relationships.item(i);
            // A repeated Id keeps the last Target.
            relations.put(relationship.getAttribute("Id"), relationship.getAttribute("Target"));
        }
        relationMaps.put(sheetIndex, relations);
    }
}
