package aft.model;

/** What an ad record or an ad request carries. */
public enum ContentType {
    FILE,
    IMAGE,
    VIDEO,
    CACHE
}
