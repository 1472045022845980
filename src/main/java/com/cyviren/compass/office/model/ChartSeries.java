/*
 * Reads one c:ser element of a chart: the series name, the multi-level category labels and the
 * numeric values, with each point placed at the position its idx gives. BarChart calls getName and
 * getValues for every series, and buildCategories on the first one, to fill the chart script.
 */
package com.cyviren.compass.office.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChartSeries extends XmlNodeBase {
    private String seriesName;
    private List<String> categoryNames;
    /**
     * Only an initial capacity for the point lists; 100 is used when the cache has no ptCount.
     */
    private int pointCount = 100;
    /**
     * One list per category level, each indexed by point position, with null where a level has no
     * point.
     */
    private List<List<SeriesPoint>> pointLevels = new ArrayList<List<SeriesPoint>>();

    /**
     * For each position of the first level, joins the values of all levels at that position with
     * no separator, e.g. levels [Q1, Q2] and [East] give "Q1East" and "Q2"; a missing point adds
     * nothing. Returns null when the series has no multi-level categories.
     */
    public List<String> buildCategories() {
        if (pointLevels.size() <= 0) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < pointLevels.get(0).size(); i++) {
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < pointLevels.size(); j++) {
                List<SeriesPoint> level = pointLevels.get(j);
                if (i < level.size() && level.get(i) != null) {
                    builder.append(level.get(i).getValue());
                }
            }
            list.add(builder.toString());
        }
        return list;
    }

    public String getName() {
        return seriesName;
    }

    public List<String> getValues() {
        return categoryNames;
    }

    public void parse(Element rootNode) throws Exception {
        element = rootNode;

        // Only the first cached name point is used; without one the name stays null.
        childNodes = (NodeList) xpath.evaluate("./tx/strRef/strCache/pt/v",
                element, XPathConstants.NODESET);
        if (childNodes.getLength() > 0) {
            seriesName = childNodes.item(0).getTextContent();
        }

        scratchElement = (Element) xpath.evaluate(
                "./cat/multiLvlStrRef/multiLvlStrCache/ptCount", element,
                XPathConstants.NODE);
        if (scratchElement != null) {
            pointCount = Integer.valueOf(scratchElement.getAttribute("val"));
        }

        childNodes = (NodeList) xpath.evaluate(
                "./cat/multiLvlStrRef/multiLvlStrCache/lvl", element,
                XPathConstants.NODESET);

        for (int i = 0; i < childNodes.getLength(); i++) {
            scratchElement = (Element) childNodes.item(i);
            NodeList pointsNodes = scratchElement.getElementsByTagName("c:pt");
            List<SeriesPoint> points = new ArrayList<SeriesPoint>(pointCount);
            for (int j = 0; j < pointsNodes.getLength(); j++) {
                Element pointElement = (Element) pointsNodes.item(j);
                SeriesPoint point = new SeriesPoint();
                point.parse(pointElement);
                // Padding with nulls up to idx and then inserting places each point at its idx
                // when points come in ascending order, e.g. idx 0 then 3 gives [p0, null, null,
                // p3].
                while (points.size() < point.getIndex()) {
                    points.add(null);
                }
                points.add(point.getIndex(), point);
            }
            pointLevels.add(points);
        }

        childNodes = (NodeList) xpath
                .evaluate("./val/numRef/numCache/pt", this.element,
                        XPathConstants.NODESET);
        // This list, returned by getValues, holds the cached numeric values as text, filled by the
        // same idx padding as the category levels.
        this.categoryNames = new ArrayList<String>(pointCount);
        for (int j = 0; j < this.childNodes.getLength(); j++) {
            scratchElement = (Element) this.childNodes.item(j);
            SeriesPoint point = new SeriesPoint();
            point.parse(scratchElement);
            while (this.categoryNames.size() < point.getIndex()) {
                this.categoryNames.add(null);
            }
            this.categoryNames.add(point.getIndex(), point.getValue());
        }
    }
}
