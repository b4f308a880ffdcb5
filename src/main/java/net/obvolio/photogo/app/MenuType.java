package net.obvolio.photogo.app;

/**
 * One constant per menu entry; MenuEntry.menuType holds one of them.
 */
public enum MenuType {
    PIP_MENU,
    GIF_MENU,
    POSTER_MENU,
    FILTER_MENU,
    OVERLAY_MENU,
    COLLAGE_MENU,
    SCRAP_BOOK_MENU,
    EDIT_MENU,
    SETTING_MENU,
    HISTORY_MENU,
    RATE_MENU,
    FEEDBACK_MENU,
    HELP_MENU,
    PRIVACY_MENU,
    TERMS_CONDITIONS_MENU,
    UPDATE_MENU,
    SHARE_MENU,
    LIKE_US_MENU,
    FOLLOW_US_ON_INSTAGRAM,
    INVITE_FRIENDS_MENU
}
