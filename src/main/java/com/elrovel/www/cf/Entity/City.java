package com.elrovel.www.cf.Entity;

import java.io.Serializable;

/**
 * One city of "city.get_list". Filled by Gson and passed to Choose as a Serializable extra.
 */
public class City implements Serializable {
    /**
     * Named as the JSON key, since Gson fills it by field name.
     */
    String city_name;

    public String getCity_name() {
        return city_name;
    }
}
