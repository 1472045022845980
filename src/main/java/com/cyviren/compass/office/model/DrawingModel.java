/*
 * Collects the anchored drawing objects of one sheet and renders them as HTML. The caller sets the
 * archive file, loads the relationships part with loadRelations, supplies the sheet's column
 * widths and rows, and then calls parseAnchors. Each twoCellAnchor child becomes a TwoCellAnchor
 * that receives those shared objects. toHtml concatenates the anchors' output in document order,
 * and release frees them.
 */
package com.cyviren.compass.office.model;

import com.cyviren.compass.office.constant.OfficeConstants;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DrawingModel extends XmlNodeBase {

    private Relationships relations;
    private List<TwoCellAnchor> anchors = new ArrayList<>();
    private ColumnWidths columns;
    private List<TableRow> rows;
    
    @Override
    public String toHtml() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<anchors.size(); ++i) {
            sb.append(anchors.get(i).toHtml());
        }
        return sb.toString();
    }

    public void loadRelations(String path) throws Exception {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document doc = builder.parse(OfficeConstants.openEntryStream(file, path));
        Element root = doc.getDocumentElement();
        relations = new Relationships();
        relations.parseRelations(root);
    }

    public void parseAnchors(Element root) throws Exception {
        this.element = root;
        // parseAnchors requires a successful loadRelations first; without it a plain Exception is
        // thrown and no anchor is parsed.
        if (relations == null) {
            throw new Exception();
        }
        childNodes = (NodeList)xpath.evaluate("./twoCellAnchor", this.element, XPathConstants.NODESET);
        for (int i=0; i<childNodes.getLength(); ++i) {
            scratchElement = (Element) childNodes.item(i);
            TwoCellAnchor anchor = new TwoCellAnchor();
            anchor.setRelations(relations);
            // Columns and rows are read when each anchor is created, so setColumns and setRows
            // must be called before parseAnchors.
            anchor.setColumns(columns);
            anchor.setRows(rows);
            anchor.setFile(file);
            anchor.parse(scratchElement);
            anchors.add(anchor);
        }
    }

    public void release() {
        if (relations != null) {
            relations.clear();
            relations = null;
        }
        for (int i=0; i<anchors.size(); ++i) {
            TwoCellAnchor anchor = anchors.get(i);
            anchor.release();
        }
        anchors.clear();
        // columns and rows are owned by the sheet; release drops these references here rather than
        // clearing the shared objects.
        columns = null;
        rows = null;
    }
    
    public void setColumns(ColumnWidths columns) {
        this.columns = columns;
    }
    
    public void setRows(List<TableRow> rows) {
        this.rows = rows;
    }
}
