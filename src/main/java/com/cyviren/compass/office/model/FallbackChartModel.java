/*
 * Builds a pie chart script from a chart element. parseChart reads each c:ser series, then
 * buildChart turns the series into categories and a name-to-values map for ChartScript.Builder.
 * toHtml emits that script, or an empty string before any chart has been parsed.
 */
package com.cyviren.compass.office.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 目前只支持饼状图
 */
public class FallbackChartModel extends ChartModel {

    /**
     * Parsed series are appended and never cleared, so a second parseChart call adds to the first
     * call's series.
     */
    private List<ChartSeries> series = new ArrayList<ChartSeries>();

    public FallbackChartModel() {
        super();
        chartType = ChartScript.ChartType.Pie;
    }

    @Override
    public String toHtml() throws Exception {
        if (script != null) {
            return script.toScript();
        }
        return "";
    }

    @Override
    public void parseChart(Element chart) throws Exception {
        element = chart;

        childNodes = element.getElementsByTagName("c:ser");
        for (int i = 0; i < childNodes.getLength(); i++) {
            scratchElement = (Element) childNodes.item(i);
            ChartSeries chartSeries = new ChartSeries();
            chartSeries.parse(scratchElement);
            series.add(chartSeries);
        }
        buildChart();
    }

    public void buildChart() {
        List<String> categories = null;
        // Categories come from the first series only and stay null when there are no series.
        if (series.size() > 0) {
            ChartSeries s = series.get(0);
            categories = s.buildCategories();
        }
        Map<String, List<String>> dataSeries = new HashMap<String, List<String>>();
        for (int i = 0; i < series.size(); i++) {
            ChartSeries s = series.get(i);
            // Entries are keyed by series name, so two series with the same name keep only the
            // later one's values.
            dataSeries.put(s.getName(), s.getValues());
        }
        ChartScript.Builder builder = new ChartScript.Builder();
        builder.setChartId(baseDir);
        builder.setCategories(categories);
        builder.setSeries(dataSeries);
        builder.setChartType(this.chartType);
        script = builder.build();
    }
}
