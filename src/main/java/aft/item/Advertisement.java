package aft.item;

/** One ad as the ad server sends it; records are built from it. */
public class Advertisement {
}
