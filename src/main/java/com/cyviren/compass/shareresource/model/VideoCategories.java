/*
 * Static lookup tables for video categories, all built once in the static initializer when the
 * class loads: sets of reserved and premium integer ids, and maps from ids to display names, from
 * a second id space to YouTube-style category names, and from small ids to icon resource names.
 * Every getter returns the same shared object, and the three maps are plain HashMaps, so any
 * caller that writes to one changes what every later reader sees. The tables are independent, and
 * a key in one map implies nothing about the others.
 */
package com.cyviren.compass.shareresource.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

public final class VideoCategories {

    /**
     * Holds ids 4 and 8, and neither has an entry in any of the three maps below.
     */
    @NotNull
    private static final Set<Integer> reservedCategoryIds;
    /**
     * Holds ids 2001 through 2012, and each has a name in categoryNames. By contrast, 101, 102 and
     * 105 are named but not premium.
     */
    @NotNull
    private static final Set<Integer> premiumCategoryIds;
    /**
     * Has 15 entries: the twelve premium ids plus 101, 102 and 105. get returns null for any other
     * id, such as 4.
     */
    @NotNull
    private static final Map<Integer, String> categoryNames;
    /**
     * Only ids 1, 2 and 3 have icon names, and any other key yields null.
     */
    @NotNull
    private static final Map<Integer, String> categoryIconNames;
    /**
     * Uses a different id space from categoryNames. For example, Autos & Vehicles is 2 here but
     * 2012 there. Ids 3 to 9, 11 to 14, 16 and 29 have no entry.
     */
    @NotNull
    private static final Map<Integer, String> youtubeCategoryNames;

    @NotNull
    public static final Set<Integer> getReservedCategoryIds() {
        return reservedCategoryIds;
    }

    @NotNull
    public static final Set<Integer> getPremiumCategoryIds() {
        return premiumCategoryIds;
    }

    @NotNull
    public static final Map<Integer, String> getCategoryNames() {
        return categoryNames;
    }

    @NotNull
    public static final Map<Integer, String> getCategoryIconNames() {
        return categoryIconNames;
    }

    @NotNull
    public static final Map<Integer, String> getYoutubeCategoryNames() {
        return youtubeCategoryNames;
    }

    static {
        premiumCategoryIds=SetsKt.setOf(2001, 2002, 2003, 2004, 2005, 2006,
                                        2007, 2008, 2009, 2010, 2011, 2012);
        reservedCategoryIds = SetsKt.setOf(4, 8);
        categoryNames = new HashMap<>();
        categoryNames.put(2001, "Shorts");
        categoryNames.put(2002, "Trending");
        categoryNames.put(2003, "Sports");
        categoryNames.put(2004, "Entertainment");
        categoryNames.put(2005, "Gaming");
        categoryNames.put(2006, "News");
        categoryNames.put(101, "Movies");
        categoryNames.put(102, "TV Show");
        categoryNames.put(105, "Animation");
        categoryNames.put(2007, "Film & Animation");
        categoryNames.put(2008, "Howto & Style");
        categoryNames.put(2009, "Comedy");
        categoryNames.put(2010, "Music");
        categoryNames.put(2011, "Science & Technology");
        categoryNames.put(2012, "Autos & Vehicles");
        youtubeCategoryNames = new HashMap<>();
        // The keys -1 and 0 sit below the numbered categories and name the general Videos and
        // Trending entries.
        youtubeCategoryNames.put(-1, "Videos");
        youtubeCategoryNames.put(0, "Trending");
        youtubeCategoryNames.put(1, "Film & Animation");
        youtubeCategoryNames.put(2, "Autos & Vehicles");
        youtubeCategoryNames.put(10, "Music");
        youtubeCategoryNames.put(15, "Pets & Animals");
        youtubeCategoryNames.put(17, "Sports");
        youtubeCategoryNames.put(18, "Short Movies");
        youtubeCategoryNames.put(19, "Travel & Events");
        youtubeCategoryNames.put(20, "Gaming");
        youtubeCategoryNames.put(21, "Videoblogging");
        youtubeCategoryNames.put(22, "People & Blogs");
        youtubeCategoryNames.put(23, "Comedy");
        youtubeCategoryNames.put(24, "Entertainment");
        youtubeCategoryNames.put(25, "News & Politics");
        youtubeCategoryNames.put(26, "Howto & Style");
        youtubeCategoryNames.put(27, "Education");
        youtubeCategoryNames.put(28, "Science & Technology");
        youtubeCategoryNames.put(30, "Movies");
        youtubeCategoryNames.put(31, "Anime/Animation");
        youtubeCategoryNames.put(32, "Action/Adventure");
        youtubeCategoryNames.put(33, "Classics");
        // Ids 23 and 34 both map to Comedy, so looking a name back up does not give a single id.
        youtubeCategoryNames.put(34, "Comedy");
        youtubeCategoryNames.put(35, "Documentary");
        youtubeCategoryNames.put(36, "Drama");
        youtubeCategoryNames.put(37, "Family");
        youtubeCategoryNames.put(38, "Foreign");
        youtubeCategoryNames.put(39, "Horror");
        youtubeCategoryNames.put(40, "Sci-Fi/Fantasy");
        youtubeCategoryNames.put(41, "Thriller");
        youtubeCategoryNames.put(42, "Shorts");
        youtubeCategoryNames.put(43, "Shows");
        youtubeCategoryNames.put(44, "Trailers");

        categoryIconNames = new HashMap<>();
        categoryIconNames.put(1, "resource_circle");
        categoryIconNames.put(2, "webmaster");
        categoryIconNames.put(3, "youtube");
    }
}
