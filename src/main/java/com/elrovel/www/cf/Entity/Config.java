package com.elrovel.www.cf.Entity;

import java.io.Serializable;

/**
 * One entry of a "config.get_list" list (user_role, pioneer_state, investment_area, ...). Filled by
 * Gson and passed to Choose as a Serializable extra.
 */
public class Config implements Serializable {
    /**
     * Field names match the JSON keys, because Gson fills them by name.
     */
    int id;
    String name;
    // Only user_role entries carry it: "1" 创业者 side, "2" 投资人 side.
    String user_type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUser_type() {
        return user_type;
    }
}
