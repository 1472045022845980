package aft.data;

/**
 * The asset slots of one ad: each holds a Value with a url or a text and the layout type that the
 * full-screen views pick their layout by.
 */
public enum AdField {
    TITLE,
    SUBTITLE,
    DESCRIPTION,
    CTA,
    BUTTON_TEXT,
    ICON,
    ICON_URL,
    IMAGE_URL,
    BACKGROUND,
    VIDEO;

    public static final class Value {
        private final String url;
        private final String text;
        private final int layoutType;

        public Value(String url, String text, int layoutType) {
            this.url = url;
            this.text = text;
            this.layoutType = layoutType;
        }

        public String getUrl() {
            return url;
        }

        public String getText() {
            return text;
        }

        public int getLayoutType() {
            return layoutType;
        }
    }
}
