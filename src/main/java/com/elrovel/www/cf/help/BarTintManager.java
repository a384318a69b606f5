/*
 * Tints the given activity's status bar a fixed green, RGB 34/181/136, with SystemBarTintManager
 * and leaves the navigation bar untinted. Each call replaces the shared static manager.
 */
package com.elrovel.www.cf.help;

import android.app.Activity;
import android.graphics.Color;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BarTintManager {

    private static SystemBarTintManager tintManager;
    public static void addbar(Activity a){
        tintManager=new SystemBarTintManager(a);
        tintManager.setStatusBarTintEnabled(true);//开启状电池栏状态色
        tintManager.setNavigationBarTintEnabled(false);//关闭虚拟键盘状态色
        tintManager.setTintColor(Color.rgb(34, 181, 136));

    }
}
