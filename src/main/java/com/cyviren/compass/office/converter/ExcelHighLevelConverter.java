package com.cyviren.compass.office.converter;

import android.content.Context;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.office.callback.IConvertCallback;
import com.cyviren.compass.office.constant.OfficeConstants;
import com.cyviren.compass.office.model.LinkResolver;
import com.cyviren.compass.office.model.SharedStrings;
import com.cyviren.compass.office.model.SheetModel;
import com.cyviren.compass.office.model.SheetNames;
import com.cyviren.compass.office.model.StyleRegistry;
import com.cyviren.compass.office.model.ThemeColors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Converts an xlsx file (a zip of XML parts) to one html file per sheet with the sheet model of
 * com.cyviren.compass.office.model, without the POI jar: workbook, theme, styles and shared strings
 * first, then sheet after sheet, each written to OfficeConstants.getHtmlPath(path, index, "xlsx").
 * The callback hears of the sheet names, each finished sheet (0-based) and the end on the main
 * thread.
 */
public class ExcelHighLevelConverter extends BaseConverter {

    private static final String EXTENSION = "xlsx";

    public ExcelHighLevelConverter(Context context, IConvertCallback callback, RFile file) {
        super(context, callback);
        mLocalFile = file;
    }

    @Override
    public void convert() {
        try {
            loadPart("xl/theme/theme1.xml", false, Part.THEME);
            loadPart("xl/styles.xml", false, Part.STYLES);
            loadPart("xl/sharedStrings.xml", false, Part.STRINGS);
            loadPart("xl/workbook.xml", true, Part.WORKBOOK);
            LinkResolver.loadRelations(mLocalFile);
            final List<String> names = new ArrayList<>(SheetNames.getSheetNames());
            handler.post(() -> callback.onTabParsed(names));
            for (int i = 0; i < names.size() && !cancelled; i++) {
                convertSheet(i);
            }
            if (!cancelled) {
                handler.post(() -> callback.onConvertSuccess(""));
            }
        } catch (Exception e) {
            if (!cancelled) {
                final String message = String.valueOf(e.getMessage());
                handler.post(() -> callback.onConvertFail(message));
            }
        }
    }

    private enum Part { THEME, STYLES, STRINGS, WORKBOOK }

    private void loadPart(String name, boolean required, Part part) throws Exception {
        InputStream stream = OfficeConstants.openEntry(mLocalFile, name);
        if (stream == null) {
            if (required) {
                throw new IOException("no " + name);
            }
            return;
        }
        try {
            switch (part) {
                case THEME:
                    ThemeColors.load(stream);
                    break;
                case STYLES:
                    StyleRegistry.load(stream);
                    break;
                case STRINGS:
                    SharedStrings.load(stream);
                    break;
                default:
                    SheetNames.load(stream);
                    break;
            }
        } finally {
            stream.close();
        }
    }

    /** Parses sheet index (0-based; sheetN.xml is N = index + 1) and writes its html. */
    private void convertSheet(final int index) throws Exception {
        String entry = "xl/worksheets/sheet" + (index + 1) + ".xml";
        InputStream stream = OfficeConstants.openEntry(mLocalFile, entry);
        if (stream == null) {
            handler.post(() -> callback.onPartComplete(index, 0));
            return;
        }
        File html = new File(OfficeConstants.getHtmlPath(mLocalFile.getPath(), index, EXTENSION));
        final Writer writer = new OutputStreamWriter(new FileOutputStream(html), StandardCharsets.UTF_8);
        SheetModel sheet = new SheetModel(context, new IConvertCallback() {
            @Override
            public void onTabParsed(List<String> tabNames) {
            }

            @Override
            public void onPartComplete(int sheetIndex, int count) {
            }

            @Override
            public void onSheetRowComplete(int sheetIndex, String html, int row) {
                try {
                    writer.write(html);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onConvertSuccess(String path) {
            }

            @Override
            public void onConvertFail(String error) {
            }
        });
        try {
            Document document = newSheetFactory().newDocumentBuilder().parse(stream);
            sheet.setSheetIndex(index + 1);
            sheet.setSheetId("sheet" + (index + 1));
            sheet.setTableClass("sheet" + (index + 1));
            sheet.setSheetFile(mLocalFile, entry);
            sheet.parseSheet(document.getDocumentElement());
        } finally {
            writer.close();
            stream.close();
            sheet.release();
        }
        if (!cancelled) {
            handler.post(() -> callback.onPartComplete(index, 0));
        }
    }

    /** Sheet parts carry no doctype; the factory refuses one, or at least leaves entities unexpanded. */
    private static DocumentBuilderFactory newSheetFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            factory.setExpandEntityReferences(false);
        }
        return factory;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void cleanup() {
        OfficeConstants.clearCache(workDir);
    }

    @Override
    public void resume() {
        cancelled = false;
    }
}
