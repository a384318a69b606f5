/*
 * Loads the url.properties asset into a Properties object. If opening or reading fails, the stack
 * trace is printed and an empty or partly filled object is returned.
 */
package com.elrovel.www.cf.help;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigUtils {
    public static Properties getUrlProperties(Context context){
        Properties url_properties= new Properties();
        try {
            InputStream inputStream=context.getAssets().open("url.properties");
            url_properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url_properties;
    }
}
