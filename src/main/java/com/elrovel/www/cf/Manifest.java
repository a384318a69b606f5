/*
 * Holds the one custom permission name as a string constant.
 */
package com.elrovel.www.cf;

public final class Manifest {
    public static final class permission {
        public static final String cf="getui.permission.GetuiService.com.elrovel.www.cf";
    }
}
