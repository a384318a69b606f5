package com.elrovel.www.cf.Entity;

/**
 * App-wide state shared between screens for the life of the process.
 */
public class Constants {
    // The app is in the foreground and the socket is online.
    public static boolean isActive = false;
    // user_id at the last return to the foreground.
    public static String oldUserId;
    // Title of the next chat screen: nick name, or the user id when it is empty.
    public static String user_chat_name;
    // Action_details tab loads: 1 = not loaded yet, 2 = loaded.
    public static int tagPart = 1;
    /**
     * Plain statics shared by all screens, reset only when the process starts again.
     */
    public static int tagComment = 1;
    public static boolean isLogin = false;
    // Unread total for the message badge.
    public static int tagUnReadCounts = 0;
}
