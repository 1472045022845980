/*
 * Gives each kind of flat item a distinct integer code, numbered 1 through 8 in declaration order.
 */
package com.jaldevel.drive.shareresource.widget

enum class FlatItemType(val value: Int) {
    TOP_HEADER(0x00000001),
    SECTION_HEADER(0x00000002),
    SECTION_CHILD1(0x00000003),
    SECTION_CHILD2(0x00000004),
    SECTION_CHILD3(0x00000005),
    SECTION_FOOTER(0x00000006),
    TOP_FOOTER(0x00000007),
    EMPTY_LIST(0x00000008),
}
