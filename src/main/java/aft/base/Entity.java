package aft.base;

/** Base of the aft records. */
public abstract class Entity {
}
