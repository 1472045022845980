package aft.item;

/** Marks a record that is an ad. */
public interface AdItem {
}
