/*
 * Maps a type string to UnlockType, and isUsed overrides it, so parse("paid", true) gives USED.
 * Unknown strings fall back to FREE.
 */
package net.obvolio.photogo.app;

public final class UnlockTypeParser {
    public static UnlockType parse(String type, boolean isUsed) {
        return isUsed ? UnlockType.USED :
                type.equals("free") ? UnlockType.FREE :
                        type.equals("paid") ? UnlockType.PAID :
                                type.equals("purchased") ? UnlockType.PURCHASED :
                                        UnlockType.FREE;
    }
}
