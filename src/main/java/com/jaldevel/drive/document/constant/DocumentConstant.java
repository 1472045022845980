/*
 * Groups two empty nested interfaces that declare no constants or methods.
 */
package com.jaldevel.drive.document.constant;

/**
 * 文档常量
 */
public interface DocumentConstant {

    interface IJsVersion {
    }

    interface ITinyConverter {
    }
}
