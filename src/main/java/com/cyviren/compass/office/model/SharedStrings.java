/*
 * Loads the shared string table into static state and turns a cell's index into that string's
 * text. load must be called first. Until then, or for an index that is not a number or is out of
 * range, getString prints the error and returns null.
 */
package com.cyviren.compass.office.model;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SharedStrings {
    private static NodeList strings;

    public static String getString(String index) {
        try {
            Element str = (Element) strings.item(Integer.valueOf(index));
            if (!str.getTagName().equals("si")) {
                return null;
            }
            NodeList texts = str.getElementsByTagName("t");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < texts.getLength(); i++) {
                // Text under rPh elements is left out, so runs "Hel" and "lo" plus a phonetic hint
                // give "Hello".
                if (!((Element) texts.item(i).getParentNode()).getTagName().equals("rPh")) {
                    sb.append(texts.item(i).getTextContent());
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void load(InputStream is) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = builder.parse(is);
        Element root = doc.getDocumentElement();
        // This holds every si element below the root in document order, so a position matches the
        // index that cells store.
        strings = root.getElementsByTagName("si");
    }
}
