/*
 * Builds a line chart script from the series elements of a chart part. parseChart wraps each
 * matching descendant in a ChartSeries, then buildChart assembles a ChartScript from them; toHtml
 * returns that script's text.
 */
package com.cyviren.compass.office.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class LineChartModel extends ChartModel {
    private List<ChartSeries> series;
    
    public LineChartModel() {
        series = new ArrayList<ChartSeries>();
        chartType = ChartScript.ChartType.Line;
    }
    
    @Override
    public String toHtml() throws Exception {
        if (script != null) {
            return script.toScript();
        }

        return "";
    }
    
    @Override
    public void parseChart(Element root) throws Exception {
        this.element = root;
        childNodes = this.element.getElementsByTagName("");
        for (int i = 0; i < childNodes.getLength(); ++i) {
            scratchElement = (Element) childNodes.item(i);
            ChartSeries seriesel = new ChartSeries();
            seriesel.parse(scratchElement);
            series.add(seriesel);
        }
        buildChart();
    }
    
    public void buildChart() {
        // Categories come from the first series only and stay null when there is no series.
        List categoriesArray = null;
        if (series.size() > 0) {
            categoriesArray = series.get(0).buildCategories();
        }
        // The HashMap is keyed by series name, so series sharing a name keep only the last one's
        // values, and iteration order need not follow the document.
        Map<String, List<String>> data = new HashMap<String, List<String>>();
        for (int i=0; i<series.size(); ++i) {
            ChartSeries ser = series.get(i);
            data.put(ser.getName(), ser.getValues());
        }
        
        ChartScript.Builder builder = new ChartScript.Builder();
        // baseDir serves as the chart id, so it must be set before parseChart.
        builder.setChartId(baseDir);
        builder.setCategories(categoriesArray);
        builder.setSeries(data);
        builder.setChartType(chartType);
        
        script = builder.build();
    }
}
