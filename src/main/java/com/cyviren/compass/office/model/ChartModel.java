/*
 * Picks a concrete chart model for a chart XML part and delegates rendering to it. parseFile reads
 * the part at a path inside the inherited file and hands its root to parseChart. parseChart checks
 * for bar, line and pie chart elements in that order, builds the first match as child, and passes
 * along baseDir and the same root. toHtml returns the child's output, or an empty string when none
 * of these chart types was found. setBaseDir must come before parseChart because baseDir is copied
 * into the child when the child is created.
 */
package com.cyviren.compass.office.model;

import com.cyviren.compass.office.constant.OfficeConstants;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 图表信息
 */
public class ChartModel extends XmlNodeBase {
    /**
     * baseDir，chart的基本路径.(excel)
     */
    protected String baseDir;
    /**
     * chart script;
     */
    protected ChartScript script;

    /**
     * Set by subclasses: LineChartModel sets it to Line in its constructor and hands it to the
     * script builder.
     */
    protected ChartScript.ChartType chartType;

    /**
     * Only one chart type is kept, so a part with both bar and line elements renders as a bar
     * chart.
     */
    private ChartModel child;

    public ChartModel() {
    }

    @Override
    public String toHtml() throws Exception {
        if (child != null) {
            return child.toHtml();
        }
        return "";
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void parseFile(String path) throws Exception {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document doc = builder.parse(OfficeConstants.openEntryStream(file, path));
        Element root = doc.getDocumentElement();
        parseChart(root);
    }

    public void parseChart(Element root) throws Exception {
        this.element = root;
        // bar chart
        childNodes = this.element.getElementsByTagName("c:barChart");
        if (childNodes.getLength() > 0) {
            child = new BarChart();
            child.setBaseDir(baseDir);
            // LineChartModel overrides parseChart, so for that child this call collects series
            // instead of dispatching again.
            child.parseChart(element);
            return;
        }
        // line chart
        childNodes = this.element.getElementsByTagName("c:lineChart");
        if (childNodes.getLength() > 0) {
            child = new LineChartModel();
            child.setBaseDir(baseDir);
            child.parseChart(element);
            return;
        }
        // pie chart
        childNodes = this.element.getElementsByTagName("c:pieChart");
        if (childNodes.getLength() > 0) {
            child = new FallbackChartModel();
            child.setBaseDir(baseDir);
            child.parseChart(element);
        }
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }
}
