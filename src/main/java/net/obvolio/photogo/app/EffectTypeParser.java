/*
 * Maps "gifs", "pips" and "overlays" to their effect types; any other string, such as "frames",
 * falls back to POSTER.
 */
package net.obvolio.photogo.app;

public final class EffectTypeParser {
    public static EffectType parse(String type) {
        return type.equals("gifs") ? EffectType.GIF :
                type.equals("pips") ? EffectType.PIP :
                        type.equals("overlays") ? EffectType.OVERLAY :
                                EffectType.POSTER;
    }
}
