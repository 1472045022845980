package com.torsavio.united.widget.titlebar

/**
 * The themes of [TitleBar]: the background it draws and whether the status bar icons are dark
 * (on light themes) or light (on dark themes).
 */
class TitleBarTheme private constructor() {
    companion object {
        const val WHITE = 1
        const val BLACK = 2
        const val TRANSPARENT = 3
        const val TRANSPARENT_WHITE = 4
        const val GRADIENT_BLACK = 5
        const val GRADIENT_WHITE = 6

        @JvmStatic
        fun isValidTheme(theme: Int): Boolean = theme in WHITE..GRADIENT_WHITE
    }
}

/**
 * The title bar themes as NormalTitleBar groups them: light content (white back icon and title)
 * over dark backgrounds, dark content over light ones.
 */
internal object HeaderAwareDataObserver {
    val themes = Themes

    object Themes {
        fun whiteTheme1() = TitleBarTheme.BLACK
        fun whiteTheme2() = TitleBarTheme.TRANSPARENT
        fun whiteTheme3() = TitleBarTheme.GRADIENT_BLACK
        fun darkTheme1() = TitleBarTheme.TRANSPARENT_WHITE
        fun darkTheme2() = TitleBarTheme.GRADIENT_WHITE
        fun defaultTheme() = TitleBarTheme.WHITE
        fun isValid(theme: Int) = TitleBarTheme.isValidTheme(theme)
        fun ids(): List<Int> = (TitleBarTheme.WHITE..TitleBarTheme.GRADIENT_WHITE).toList()
    }
}
