/*
 * Empty generic interface that tags parsers by the type T they produce.
 */
package com.cyviren.compass.business.widget.webview.parser;

public interface IParamParse<T> {
}
