package aft.item;

/** The detail part of a cached ad. */
public class AdDetail {
}
