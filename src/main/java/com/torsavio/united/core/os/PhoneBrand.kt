/*
 * Phone brands, each paired with a fixed integer value from 0 to 4.
 */
package com.torsavio.united.core.os

enum class PhoneBrand(val value: Int) {

    HUAWEI(0),

    XIAOMI(1),

    VIVO(2),

    OPPO(3),

    OTHER(4);
}
