/*
 * Kinds of photo effects; EffectTypeParser yields only GIF, PIP, OVERLAY and POSTER.
 */
package net.obvolio.photogo.app;

public enum EffectType {
    PIP,
    GIF,
    POSTER,
    FILTER,
    OVERLAY,
    COLLAGE,
    SCRAP_BOOK,
    EDIT,
    NONE
}
