/*
 * Turns a bar chart's XML element into a Highcharts script. parseChart reads the bar direction and
 * every c:ser series, then buildChartScript picks the chart type and hands ChartScript's builder
 * the first series' categories and all series values. toHtml only returns the built script, so it
 * gives "" until parseChart has run.
 */
package com.cyviren.compass.office.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class BarChart extends ChartModel {
    private boolean columnDirection = false;
    private List<ChartSeries> seriesList = new ArrayList<ChartSeries>();

    @Override
    public String toHtml() throws Exception {
        if (null != script) {
            return script.toScript();
        }
        return "";
    }

    @Override
    public void parseChart(Element rootNode) throws Exception {
        element = rootNode;

        // getElementsByTagName matches the qualified tag name, so only elements written with the
        // "c:" prefix are found; a barDir other than "col", or none at all, leaves the horizontal
        // default.
        childNodes = element.getElementsByTagName("c:barDir");
        if (childNodes.getLength() > 0) {
            scratchElement = (Element) childNodes.item(0);
            if ("col".equals(scratchElement.getAttribute("val"))) {
                columnDirection = true;
            }
        }

        childNodes = element.getElementsByTagName("c:ser");
        for (int i = 0; i < childNodes.getLength(); i++) {
            scratchElement = (Element) childNodes.item(i);
            ChartSeries series = new ChartSeries();
            series.parse(scratchElement);
            seriesList.add(series);
        }

        buildChartScript();
    }

    public void buildChartScript() {
        if (columnDirection) {
            chartType = ChartScript.ChartType.Bar;
        } else {
            chartType = ChartScript.ChartType.BasicBar;
        }
        // Categories come from the first series only; with no series they stay null and the script
        // gets an empty category list.
        List<String> categories = null;
        if (seriesList.size() > 0) {
            ChartSeries currentSeries = seriesList.get(0);
            categories = currentSeries.buildCategories();
        }

        Map<String, List<String>> series = new LinkedHashMap<String, List<String>>();
        for (int i = 0; i < seriesList.size(); i++) {
            ChartSeries currentSeries = seriesList.get(i);
            String name = currentSeries.getName();
            // A duplicate name gets its 1-based position appended so the LinkedHashMap keeps both
            // series, e.g. two series named "Sales" become "Sales" and "Sales (2)"; a repeated
            // null name becomes " (2)".
            if (series.containsKey(name)) {
                name = (null == name ? "" : name) + " (" + (i + 1) + ")";
            }
            series.put(name, currentSeries.getValues());
        }

        ChartScript.ChartScriptBuilder builder = new ChartScript.ChartScriptBuilder();
        builder.setChartId(baseDir);
        builder.setCategories(categories);
        builder.setSeries(series);
        builder.setChartType(chartType);
        script = builder.build();
    }
}
