package aft.common;

/** How an ad was tapped, as the click reports count it. */
public final class SelectableItem {
    public static final int CLICK_NONE = 0;
    public static final int CLICK_CARD = 1;
    public static final int CLICK_BUTTON = 2;
    public static final int CLICK_CARD_AND_BUTTON = 3;

    private SelectableItem() {
    }

    public static int getClickType(boolean cardClicked, boolean ctaClicked) {
        return (cardClicked ? CLICK_CARD : 0) | (ctaClicked ? CLICK_BUTTON : 0);
    }
}
