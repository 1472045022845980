/*
 * A header view type that adds no methods of its own.
 */
package com.cyviren.compass.ui.cloudfile.view;

public interface ISecondPwdHeadView extends IHeaderView {
}
