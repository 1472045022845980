/*
 * Declares an abstract Runnable base with no members of its own.
 */
package com.torsavio.united.international.ads.adx;

public abstract class AdxRunnable implements Runnable {
    
}
