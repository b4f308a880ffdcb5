/*
 * Unlock states for store items; UnlockTypeParser produces only FREE, PAID, PURCHASED and USED.
 */
package net.obvolio.photogo.app;

public enum  UnlockType {
    FREE,
    PAID,
    PURCHASED,
    USED,
    MORE,
    GET,
    VIDEO,
}
