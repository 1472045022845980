package com.jaldevel.drive.kernel.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DrawableMarginSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.kernel.BaseShellApplication;

@SuppressWarnings("deprecation")
public class ClipboardUtils {

    /**
     * Static cache shared by loadClipboard, setClipboard and getCachedText. The manager is taken
     * from whichever context first sets it.
     */
    private static ClipboardManager clipboardManager;
    private static ClipData clipData;
    private static String text;

    /**
     * 清空剪贴板
     *
     * @param context
     */
    public static void clearClipboard(Context context) {
        // Clearing writes an empty plain-text clip. Any failure is swallowed.
        try {
            setClipboard("", context);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * ASCII letters, ASCII digits and non-letters count 1 unit; other letters, e.g. CJK, count 2.
     * Characters are kept while the running total stays within width. E.g. "ab中c" with width 3
     * gives "ab", since 中 reaches 4 and c reaches 5. A null src throws.
     */
    public static String truncateToWidth(String src, int width) {
        StringBuffer sb = new StringBuffer();
        int excess = 0;
        int len = src.length();
        for (int i = 0; i < len; ++i) {
            char ch = src.charAt(i);
            if (isAsciiAlphaNumeric(ch) || (!Character.isLetter(ch))) {
                excess += 1;
            } else {
                excess += 2;
            }
            if (excess <= width) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static boolean isAsciiAlphaNumeric(char ch) {
        return (('0' <= ch) && (ch <= '9')) || (('a' <= ch) && (ch <= 'z'))
                || (('A' <= ch) && (ch <= 'Z'));
    }

    public static int getTextWidth(String text) {
        // Uses the same units as truncateToWidth. Returns -1 for null and 0 for "". E.g. "a中"
        // gives 3.
        int excess = -1;
        if (text != null) {
            excess = 0;
            int len = text.length();
            for (int i = 0; i < len; ++i) {
                char ch = text.charAt(i);
                if (isAsciiAlphaNumeric(ch) || (!Character.isLetter(ch))) {
                    excess += 1;
                } else {
                    excess += 2;
                }
            }
        }
        return excess;
    }

    /**
     * Reads through the legacy text clipboard API. On any exception it returns the text last
     * cached by loadClipboard or setClipboard.
     */
    public static CharSequence getText(Context context) {
        try {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            return clipboardManager.getText();
        } catch (Exception e) {
            return getCachedText();
        }

    }

    /**
     * 获取剪切板内容
     *
     * @return
     */
    @Nullable
    public static String getClipboardText() {
        // Reads only the first clip item. coerceToText may resolve a URI item, so
        // SecurityException and IllegalStateException are caught and give null.
        ClipboardManager clipManager = (ClipboardManager)
                BaseShellApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipManager == null) {
            return null;
        }
        ClipData clipData = clipManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) {
            return null;
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return null;
        }
        try {
            CharSequence text = item.coerceToText(BaseShellApplication.getInstance());
            return text == null ? null : text.toString();
        } catch (SecurityException e) {
            String sb = "error : " + e.getLocalizedMessage();
        } catch (IllegalStateException e2) {
            String sb2 = "error : " + e2.getLocalizedMessage();
        }
        return null;

    }

    public static String getCachedText() {
        return text;
    }

    /**
     * 在文字后面拼接图片
     *
     * @param spannableBuilder 可能已经有文本，也可能还未初始化
     * @param text             追加的文本
     * @param imageDrawable    图片
     * @param leftMargin       图片左侧的共白间隙
     * @return 拼接之后的
     */

    public static SpannableStringBuilder appendImage(SpannableStringBuilder spannableBuilder, String text,
                                                     Drawable imageDrawable, int leftMargin) {
        //null 时还有什么意义？
        if (imageDrawable == null) {
            // With no drawable the builder is returned unchanged, and text is not appended.
            return spannableBuilder;
        }

        // Offsetting the bounds by leftMargin leaves a gap to the left of the image inside its
        // span.
        imageDrawable.setBounds(leftMargin, 0, leftMargin + imageDrawable.getIntrinsicWidth(),
                imageDrawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(imageDrawable, ImageSpan.ALIGN_BOTTOM);

        // An empty builder keeps the bottom-aligned span. Otherwise the drawable is centred on the
        // text line.
        if (!TextUtils.isEmpty(spannableBuilder)) {
            imageSpan = new ImageSpan(imageDrawable) {
                // 重写draw方法解决图片垂直居中显示的问题
                @Override
                public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top,
                                 int y, int bottom, @NonNull Paint paint) {

                    Drawable drawable = getDrawable();
                    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    // Centre of ascent to descent around baseline y, minus half the drawable
                    // height. E.g. y=100, ascent=-30, descent=8 gives 89. A bounds bottom of 20
                    // then gives transY 79.
                    int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
                    canvas.save();
                    canvas.translate(x, transY);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            };
        }

        // The image span covers exactly the appended text, so those characters are drawn as the
        // image. text must not be null.
        spannableBuilder.append(text);

        // 设置图片范围
        spannableBuilder.setSpan(imageSpan, spannableBuilder.length() - text.length(), spannableBuilder.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableBuilder;
    }

    public static SpannableStringBuilder appendTextWithImage(String spannableText, String text, Drawable imageDrawable,
                                                             int leftMargin) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(
                TextUtils.isEmpty(spannableText) ? "" : spannableText);
        return appendImage(spannableBuilder, text, imageDrawable, leftMargin);
    }

    /**
     * 在文字前面加一个图片
     *
     * @param text          要处理的文本
     * @param icon          图片，为null时不添加
     * @param containerSize
     * @return
     */
    public static SpannableStringBuilder withLeadingMargin(String text, Drawable icon, int containerSize) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(TextUtils.isEmpty(text) ? "" : text);

        if (icon == null) {
            return spannableBuilder;
        }

        // A zero-length inclusive span at 0 stays attached to the start of the text as it is
        // edited.
        spannableBuilder.setSpan(new DrawableMarginSpan(icon, containerSize) {
            @Override
            public void drawLeadingMargin(@NonNull Canvas canvas, @NonNull Paint paint, int x, int dir, int top,
                                          int baseline, int bottom, @NonNull CharSequence text, int start, int end,
                                          boolean first, @NonNull Layout layout) {
                // The icon is drawn only beside the first line of the paragraph.
                if (!first) {
                    return;
                }
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                // Centres the icon on the first line the same way as the trailing images, using
                // the baseline.
                int transY = (baseline + fm.descent + baseline + fm.ascent) / 2 - icon.getBounds().bottom / 2;
                canvas.save();
                canvas.translate(x, transY);
                icon.draw(canvas);
                canvas.restore();
            }
        }, 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableBuilder;
    }

    public static SpannableStringBuilder createTrailingImageText(String spannableText, String contentText,
                                                                 Drawable imageDrawable) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(
                TextUtils.isEmpty(spannableText) ? "" : spannableText);

        if (imageDrawable == null) {
            return spannableBuilder;
        }

        ImageSpan imageSpan = new ImageSpan(imageDrawable, ImageSpan.ALIGN_BOTTOM);

        // Same choice as in appendImage: the centred span is used only when there is preceding
        // text.
        if (!TextUtils.isEmpty(spannableBuilder)) {
            imageSpan = new ImageSpan(imageDrawable) {
                // 重写draw方法解决图片垂直居中显示的问题
                @Override
                public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top,
                                 int y,
                                 int bottom, @NonNull Paint paint) {
                    Drawable drawable = getDrawable();
                    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
                    canvas.save();
                    canvas.translate(x, transY);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            };
        }

        // contentText must not be null. The span covers just the appended characters.
        spannableBuilder.append(contentText);

        // 设置图片范围
        spannableBuilder.setSpan(imageSpan, spannableBuilder.length() - contentText.length(),
                spannableBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableBuilder;
    }

    public static SpannableStringBuilder highlight(CharSequence source, int color, boolean ignoreCase,
                                                   boolean isBold, String... keywords) {
        if (source == null) {
            return null;
        }
        // Only the first occurrence of each keyword is styled. Spans from different keywords may
        // overlap. A null keyword throws.
        String newSource = source.toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(source);

        // With ignoreCase both the source and each keyword are lowercased before searching. The
        // spans still go on the original text.
        if (ignoreCase) {
            newSource = newSource.toString().toLowerCase();
        }

        for (String keyword : keywords) {
            if (ignoreCase) {
                keyword = keyword.toLowerCase();
            }

            int startIndex = newSource.indexOf(keyword);
            if (startIndex >= 0) {
                final int endIndex = startIndex + keyword.length();

                spannableStringBuilder.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isBold) {
                    spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
        return spannableStringBuilder;
    }

    /**
     * 关键字高亮显示
     *
     * @param source     需要显示的文字
     * @param color      高亮颜色
     * @param ignoreCase 忽略大小写aA
     * @param isBold     是否加粗
     * @param keywords   关键字
     * @return
     */
    public static SpannableStringBuilder highlightString(String source, int color, boolean ignoreCase,
                                                         boolean isBold,
                                                         String... keywords) {
        if (source == null) {
            return null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(source);

        if (ignoreCase) {
            source = source.toLowerCase();
        }

        for (String keyword : keywords) {
            if (ignoreCase) {
                keyword = keyword.toLowerCase();
            }

            int startIndex = source.indexOf(keyword);
            if (startIndex >= 0) {
                int endIndex = startIndex + keyword.length();
                // endIndex is capped at the searched string's length.
                if (endIndex > source.length()) {
                    endIndex = source.length();
                }

                spannableStringBuilder.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isBold) {
                    spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }

        return spannableStringBuilder;
    }

    /**
     * 关键字高亮显示,非加粗
     *
     * @param source     需要显示的文字
     * @param color      高亮颜色
     * @param ignoreCase 忽略大小写aA
     * @param keywords   关键字
     * @return
     */
    public static SpannableStringBuilder highlightNoBold(String source, int color, boolean ignoreCase,
                                                         String... keywords) {
        return highlightString(source, color, ignoreCase, false, keywords);
    }

    /**
     * 关键字高亮显示， 高亮颜色，非加粗
     *
     * @param source     需要显示的文字
     * @param color      高亮颜色
     * @param keywords   关键字
     * @return
     */
    public static SpannableStringBuilder highlightCaseSensitive(String source, int color, String... keywords) {
        return highlightNoBold(source, color, false, keywords);
    }


    /**
     * Caches the manager, clip and text. If getPrimaryClip throws, the previously cached clip is
     * reused. The cached text changes only when the first item has text.
     */
    public static void loadClipboard(Context ctx) {
        if (ctx != null) {
            clipboardManager = (ClipboardManager) ctx
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                clipData = clipboardManager.getPrimaryClip();
            } catch (Exception e) {
                String log = "getDataFromClipboard error " + e.getLocalizedMessage();
            }

            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item clipItem = clipData.getItemAt(0);
                CharSequence ch = clipItem.getText();
                if (ch != null) {
                    text = ch.toString();
                    String log = "clip data is : " + text;
                }
            }
        }
    }

    /**
     * Uses the legacy API and does not update the cached text.
     */
    public static void copyText(String s, Context context) {
        android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setText(s);
        }
    }

    /**
     * The manager is taken from the first context that sets it. In newPlainText the first argument
     * is the clip label, not a MIME type. The cached text is updated so getCachedText reflects
     * this write.
     */
    public static void setClipboard(String s, Context context) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
        }
        clipData = ClipData.newPlainText("text/plain", s);
        clipboardManager.setPrimaryClip(clipData);
        text = s;
    }



    // The methods above under the names their callers use.

    public static void init(Context context) {
        loadClipboard(context);
    }

    public static void refreshClipboard(Context context) {
        loadClipboard(context);
    }

    public static CharSequence getText() {
        return getText(BaseShellApplication.getInstance());
    }

    public static void setText(String s, Context context) {
        setClipboard(s, context);
    }

    public static SpannableStringBuilder appendIcon(SpannableStringBuilder spannableBuilder, String text,
                                                    Drawable imageDrawable, int leftMargin) {
        return appendImage(spannableBuilder, text, imageDrawable, leftMargin);
    }

    public static SpannableStringBuilder getStringWithDrawble(String spannableText, String text,
                                                              Drawable imageDrawable, int leftMargin) {
        return appendTextWithImage(spannableText, text, imageDrawable, leftMargin);
    }

    public static SpannableStringBuilder createWithIcon(String spannableText, String text,
                                                        Drawable imageDrawable, int leftMargin) {
        return appendTextWithImage(spannableText, text, imageDrawable, leftMargin);
    }

    public static SpannableStringBuilder createImageSpanText(String text, Drawable icon, int containerSize) {
        return withLeadingMargin(text, icon, containerSize);
    }

    public static SpannableStringBuilder appendImageSpan(String spannableText, String contentText,
                                                         Drawable imageDrawable) {
        return createTrailingImageText(spannableText, contentText, imageDrawable);
    }

    public static SpannableStringBuilder buildHighlightText(String source, int color, boolean ignoreCase,
                                                            boolean isBold, String... keywords) {
        return highlightString(source, color, ignoreCase, isBold, keywords);
    }

    public static SpannableStringBuilder highlightText(String source, int color, boolean ignoreCase,
                                                       String... keywords) {
        return highlightNoBold(source, color, ignoreCase, keywords);
    }

    public static SpannableStringBuilder highlightKeyword(String source, int color, boolean ignoreCase,
                                                          String... keywords) {
        return highlightNoBold(source, color, ignoreCase, keywords);
    }

    public static SpannableStringBuilder buildColorSpannable(String source, int color, String... keywords) {
        return highlightCaseSensitive(source, color, keywords);
    }
}
