/*
 * Holds the data of one chart and writes it out as a jQuery/Highcharts script tag. Chart models
 * fill a ChartScriptBuilder with the element id, chart type, category labels and a map from series
 * name to values. build copies these into a new instance, and toScript picks one of four string
 * builders by type. Every builder escapes text with escapeJs, turns values into number literals
 * with toJsNumber, and iterates the series map in the map's own order, so a LinkedHashMap keeps
 * the document's series order.
 */
package com.cyviren.compass.office.model;

import java.util.List;
import java.util.Map;

public class ChartScript {
    /**
     * Used as the element id in the '#' selector the script attaches the chart to.
     */
    private String chartId = null;

    private ChartType chartType = null;

    private List<String> categories = null;

    /**
     * Maps each series name to its point values as strings, indexed by point position; null
     * entries become null points.
     */
    private Map<String, List<String>> seriesData = null;

    /**
     * Bar is drawn as a Highcharts column chart and BasicBar as a horizontal bar chart; the
     * ChartType constant has no builder and falls to the default case.
     */
    public enum ChartType {
        Bar,
        Line,
        Pie,
        ChartType,
        BasicBar
    }

    // Escapes a value placed inside a single-quoted JavaScript string.
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; e.g. it's becomes it\'s. "<" becomes \x3c, so a value containing
        // </script> does not close the script element.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("<", "\\x3c");
    }

    // Formats a series value as a JavaScript number literal, or null when it is not numeric.
    private static String toJsNumber(String value) {
        if (value == null) {
            return "null";
        }
        try {
            // The value is trimmed before parsing, e.g. " 2.50 " gives "2.5" and "3" gives "3.0";
            // "abc", "NaN" and "Infinity" all give null, which Highcharts treats as a missing
            // point.
            double number = Double.parseDouble(value.trim());
            if (!Double.isNaN(number) && !Double.isInfinite(number)) {
                return String.valueOf(number);
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        return "null";
    }

    /**
     * Writes a horizontal bar chart inside $(function(){...}), so it runs once the document is
     * ready; null categories give an empty list.
     */
    private String buildBarScript() {
        StringBuilder builder = new StringBuilder();
        builder.append("<script>\n");
        builder.append("$(function () {\n");
        builder.append("$('#" + chartId + "').highcharts({\n");
        builder.append("chart: {\n type: 'bar'\n},\n");
        builder.append("title: {\ntext: ''\n},");
        builder.append("xAxis: {\n");
        builder.append("categories:[");
        // A trailing comma after the last category or value is allowed in a JavaScript array
        // literal.
        for (int i = 0; categories != null && i < categories.size(); i++) {
            builder.append("'" + escapeJs(categories.get(i)) + "',");
        }
        builder.append("]\n");
        builder.append("},\n");
        builder.append("yAxis: {\ntitle: {\ntext: ''\n}\n},");
        builder.append("        legend: {\n"
                + "            layout: 'vertical',\n"
                + "            align: 'right',\n"
                + "            verticalAlign: 'middle',\n"
                + "            borderWidth: 0\n"
                + "        },\n");
        builder.append("series: [\n");
        // Each entry of seriesData becomes one series object; a null value list throws
        // NullPointerException.
        for (String serieName : seriesData.keySet()) {
            builder.append("{ name:'" + escapeJs(serieName) + "',\n");
            builder.append("data:[");
            List<String> values = seriesData.get(serieName);
            for (int i = 0; i < values.size(); i++) {
                builder.append(toJsNumber(values.get(i)));
                builder.append(",");
            }
            builder.append("]\n");
            builder.append("},\n");
        }
        builder.append("]");
        builder.append("});\n");
        builder.append("});\n");
        builder.append("</script>\n");
        return builder.toString();
    }

    /**
     * Same layout as the bar script, but with chart type 'column', a shared HTML tooltip whose
     * footer prints each series value with one decimal, and columns with 0.2 point padding and no
     * border.
     */
    private String buildColumnScript() {
        StringBuilder builder = new StringBuilder();
        builder.append("<script>\n");
        builder.append("$(function () {\n");
        builder.append("$('#" + chartId + "').highcharts({\n");
        builder.append("chart: {\n type: 'column'\n},\n");
        builder.append("title: {\ntext: ''\n},");
        builder.append("xAxis: {\n");
        builder.append("categories:[");
        for (int i = 0; categories != null && i < categories.size(); i++) {
            builder.append("'" + escapeJs(categories.get(i)) + "',");
        }
        builder.append("]\n");
        builder.append("},\n");
        builder.append("yAxis: {\ntitle: {\ntext: ''\n}\n},");
        builder.append("        tooltip: {\n"
                + "            headerFormat: '<span style=\"font-size:10px\">{point.key}</span>',\n"
                + "            pointFormat: '' +\n"
                + "                '',\n"
                + "            footerFormat: '<table><tbody><tr><td style=\"color:{series.color};padding:0\">{series.name}: </td><td style=\"padding:0\"><b>{point.y:.1f} mm</b></td></tr></tbody></table>',\n"
                + "            shared: true,\n"
                + "            useHTML: true\n"
                + "        },\n"
                + "        plotOptions: {\n"
                + "            column: {\n"
                + "                pointPadding: 0.2,\n"
                + "                borderWidth: 0\n"
                + "            }\n"
                + "        },\n");
        builder.append("        legend: {\n"
                + "            layout: 'vertical',\n"
                + "            align: 'right',\n"
                + "            verticalAlign: 'middle',\n"
                + "            borderWidth: 0\n"
                + "        },\n");
        builder.append("series: [\n");
        for (String serieName : seriesData.keySet()) {
            builder.append("{ name:'" + escapeJs(serieName) + "',\n");
            builder.append("data:[");
            List<String> values = seriesData.get(serieName);
            for (int i = 0; i < values.size(); i++) {
                builder.append(toJsNumber(values.get(i)));
                builder.append(",");
            }
            builder.append("]\n");
            builder.append("},\n");
        }
        builder.append("]");
        builder.append("});\n");
        builder.append("});\n");
        builder.append("</script>\n");
        return builder.toString();
    }

    /**
     * Omits chart.type, so Highcharts draws its default line series; otherwise it matches the bar
     * script.
     */
    private String buildLineScript() {
        StringBuilder builder = new StringBuilder();
        builder.append("<script>\n");
        builder.append("$(function () {\n");
        builder.append("$('#" + chartId + "').highcharts({\n");
        builder.append("title: {\ntext: ''\n},");
        builder.append("xAxis: {\n");
        builder.append("categories:[");
        for (int i = 0; categories != null && i < categories.size(); i++) {
            builder.append("'" + escapeJs(categories.get(i)) + "',");
        }
        builder.append("]\n");
        builder.append("},\n");
        builder.append("yAxis: {\ntitle: {\ntext: ''\n}\n},");
        builder.append("        legend: {\n"
                + "            layout: 'vertical',\n"
                + "            align: 'right',\n"
                + "            verticalAlign: 'middle',\n"
                + "            borderWidth: 0\n"
                + "        },\n");
        builder.append("series: [\n");
        for (String serieName : seriesData.keySet()) {
            builder.append("{ name:'" + escapeJs(serieName) + "',\n");
            builder.append("data:[");
            List<String> values = seriesData.get(serieName);
            for (int i = 0; i < values.size(); i++) {
                builder.append(toJsNumber(values.get(i)));
                builder.append(",");
            }
            builder.append("]\n");
            builder.append("},\n");
        }
        builder.append("]");
        builder.append("});\n");
        builder.append("});\n");
        builder.append("</script>\n");
        return builder.toString();
    }

    /**
     * Draws a single pie series in which each map entry is one slice, named by the series name and
     * sized by its first value only, e.g. {"A":["3"],"B":["1"]} gives slices of 75% and 25%.
     * Unlike the other builders it is not wrapped in $(function(){...}), so it runs as soon as the
     * script is parsed.
     */
    private String buildPieScript() {
        StringBuilder builder = new StringBuilder();
        builder.append("<script>\n");
        builder.append("$('#" + chartId + "').highcharts({\n");
        builder.append("title: {\ntext: ''\n},");
        builder.append("       tooltip: {\n"
                + "    \t    pointFormat: '{series.name}: <b>{point.percentage:.1f}%</b>'\n"
                + "        },\n"
                + "        plotOptions: {\n"
                + "            pie: {\n"
                + "                dataLabels: {\n"
                + "                    format: '<b>{point.name}</b>: {point.percentage:.1f} %'\n"
                + "                }\n"
                + "            }\n"
                + "        },\n");
        builder.append("series: [{\n");
        builder.append("type:'pie',\n");
        builder.append("data:[\n");
        for (String serieName : seriesData.keySet()) {
            // An empty value list makes get(0) throw IndexOutOfBoundsException.
            builder.append("['" + escapeJs(serieName) + "'," + toJsNumber(seriesData.get(serieName).get(0)) + "],\n");
        }
        builder.append("]\n");
        builder.append("}]\n");
        builder.append("});\n");
        builder.append("</script>\n");
        return builder.toString();
    }

    public String toScript() {
        // Without an id, a type or series data there is nothing to attach or draw, so the script
        // is empty; null categories are allowed.
        if (chartId == null || chartType == null || seriesData == null) {
            return "";
        }
        switch (chartType) {
        // a bar chart with column direction is drawn as a column chart
        case Bar:
            return buildColumnScript();
        case BasicBar:
            return buildBarScript();
        case Pie:
            return buildPieScript();
        case Line:
            return buildLineScript();
        default:
            return "";
        }
    }

    /**
     * Private, so instances come only from ChartScriptBuilder.build.
     */
    private ChartScript() {
    }

    /** The name the chart models build a ChartScriptBuilder by. */
    public static class Builder extends ChartScriptBuilder {
    }

    /**
     * Collects the chart settings through chained setters; any setting that is never set stays
     * null.
     */
    public static class ChartScriptBuilder {

        private String chartId = null;

        private ChartType chartType = null;

        private List<String> categories = null;

        private Map<String, List<String>> series = null;

        public ChartScriptBuilder setChartId(String chartId) {
            this.chartId = chartId;
            return this;
        }

        public ChartScriptBuilder setChartType(ChartType chartType) {
            this.chartType = chartType;
            return this;
        }

        public ChartScriptBuilder setCategories(List<String> categories) {
            this.categories = categories;
            return this;
        }

        public ChartScriptBuilder setSeries(Map<String, List<String>> series) {
            this.series = series;
            return this;
        }

        /**
         * The list and map are assigned by reference, not copied, so changing them after build
         * changes what toScript writes.
         */
        public ChartScript build() {
            ChartScript script = new ChartScript();
            script.chartId = chartId;
            script.chartType = chartType;
            script.categories = categories;
            script.seriesData = series;
            return script;
        }
    }
}
