/*
 * Turns prices into display text: formatPrice picks a number pattern per currency code,
 * formatLocalizedPrice wraps an already formatted amount in the string resource for its currency,
 * and formatPriceNumber divides a raw value by 100. Resource lookups go through the application
 * instance, so it must exist before formatLocalizedPrice runs.
 */
package com.cyviren.compass.vip.domain.job.server.response

import com.jaldevel.drive.kernel.BaseShellApplication
import com.valnetec.drive.R
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Keys are uppercase codes, so callers must uppercase before lookup; each resource is a format
 * string that takes the price as its argument.
 */
private val currencySymbolIds = mapOf(
    "THB" to R.string.jp_currency_format_purchase_button_THB, //泰铢
    "KRW" to R.string.jp_currency_format_purchase_button_KRW, //韩元
    "USD" to R.string.jp_currency_format_purchase_button_USD, //美元
    "IDR" to R.string.jp_currency_format_purchase_button_IDR, //印度尼西亚卢比
    "JPY" to R.string.jp_currency_format_purchase_button_JPY, //日元
    "MYR" to R.string.jp_currency_format_purchase_button_MYR, //马来西亚林吉特
    "RUB" to R.string.jp_currency_format_purchase_button_RUB, //俄罗斯卢布
    "BRL" to R.string.jp_currency_format_purchase_button_BRL, //巴西雷亚尔
    "VND" to R.string.jp_currency_format_purchase_button_VND, //越南盾
    "PHP" to R.string.jp_currency_format_purchase_button_PHP, //菲律宾比索
    "SAR" to R.string.jp_currency_format_purchase_button_SAR, //沙特里亚尔
    "MXN" to R.string.jp_currency_format_purchase_button_MXN, //墨西哥比索
    "GBP" to R.string.jp_currency_format_purchase_button_GBP, //英镑
    "EUR" to R.string.jp_currency_format_purchase_button_EUR, //欧元
    "UAH" to R.string.jp_currency_format_purchase_button_UAH, //乌克兰格里夫纳
    "SGD" to R.string.jp_currency_format_purchase_button_SGD, //新加坡元
    "CAD" to R.string.jp_currency_format_purchase_button_CAD, //加拿大元
    "TWD" to R.string.jp_currency_format_purchase_button_TWD, //新台币
    "AUD" to R.string.jp_currency_format_purchase_button_AUD, //澳大利亚元
    "CLP" to R.string.jp_currency_format_purchase_button_CLP, //智利比索
    "INR" to R.string.jp_currency_format_purchase_button_INR, //印度卢比
    "HKD" to R.string.jp_currency_format_purchase_button_HKD, //港币
    "ARS" to R.string.jp_currency_format_purchase_button_ARS, //阿根廷比索
    "IQD" to R.string.jp_currency_format_purchase_button_IQD, //伊拉克第纳尔
    "KZT" to R.string.jp_currency_format_purchase_button_KZT, //哈萨克斯坦坚戈
    "BYN" to R.string.jp_currency_format_purchase_button_BYN, //白俄罗斯卢布
    "CZK" to R.string.jp_currency_format_purchase_button_CZK, //捷克克朗
    "RON" to R.string.jp_currency_format_purchase_button_RON, //罗马尼亚列伊
    "BGN" to R.string.jp_currency_format_purchase_button_BGN, //保加利亚列瓦
    "SEK" to R.string.jp_currency_format_purchase_button_SEK, //瑞典克朗
    "ZAR" to R.string.jp_currency_format_purchase_button_ZAR, //南非兰特
    "MAD" to R.string.jp_currency_format_purchase_button_MAD, //摩洛哥迪拉姆
    "LKR" to R.string.jp_currency_format_purchase_button_LKR, //斯里兰卡卢比
    "PEN" to R.string.jp_currency_format_purchase_button_PEN, //秘鲁索尔
    "AED" to R.string.jp_currency_format_purchase_button_AED, //阿联酋迪拉姆
)

fun formatPrice(currency: String, price: Double): String {
    return when {
        // For USD, EUR and GBP the price is cut, not rounded, to one decimal and a literal 9 is
        // appended, e.g. 12.37 becomes 12.3 then 12.39, and 12.0 becomes 12.09.
        currency.equals("USD", ignoreCase = true) -> {
            val df = DecimalFormat("0.0").apply {
                roundingMode = RoundingMode.DOWN
            }
            "${df.format(price)}9"
        }

        currency.equals("EUR", ignoreCase = true) -> {
            val df = DecimalFormat("0.0").apply {
                roundingMode = RoundingMode.DOWN
            }
            "${df.format(price)}9"
        }

        currency.equals("GBP", ignoreCase = true) -> {
            val df = DecimalFormat("0.0").apply {
                roundingMode = RoundingMode.DOWN
            }
            "${df.format(price)}9"
        }

        // Here %.0f rounds half up, e.g. 1234.5 becomes 1235; the default locale decides the digit
        // and separator symbols in every branch.
        isZeroDecimalCurrency(currency) -> {
            String.format("%.0f", price)
        }

        else -> String.format("%.2f", price)
    }
}

// 根据谷歌返回的货币类型格式化真正的价格
fun formatLocalizedPrice(googleCurrency: String, price: String): String {
    // uppercase makes the match case-insensitive, so thb and THB map to the same resource.
    val currencyResId = currencySymbolIds[googleCurrency.uppercase()]
    return if (currencyResId == null) {
        // 未知货币使用日元格式
        BaseShellApplication.getInstance().getString(R.string.jp_currency_format_purchase_button_JPY, price)
    } else {
        // The price string is inserted unchanged as the format argument.
        BaseShellApplication.getInstance().getString(currencyResId, price)
    }
}

fun formatPriceNumber(price: Double): String {
    // The pattern drops trailing zeros: 1999 gives 19.99, 150 gives 1.5 and 100 gives 1.
    val df = DecimalFormat("#.##")
    // 100f is a Float but the division is done in Double, so no Float precision is lost.
    return df.format(price / 100f)
}

/** The same as [formatPriceNumber], called on the price. */
@JvmName("formatPriceNumberOf")
fun Double.formatPriceNumber(): String = formatPriceNumber(this)

// 这些货币不显示小数
private fun isZeroDecimalCurrency(currency: String): Boolean {
    // Only formatPrice calls this, after the USD, EUR and GBP checks have failed.
    return currency.equals("JPY", ignoreCase = true)
            || currency.equals("KRW", ignoreCase = true)
            || currency.equals("VND", ignoreCase = true)
            || currency.equals("IDR", ignoreCase = true)
}
