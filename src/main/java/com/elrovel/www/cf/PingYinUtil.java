/*
 * Converts Chinese text to pinyin by handing it to the shared CharacterParser instance, so its
 * output matches what the sort list uses.
 */
package com.elrovel.www.cf;

import com.elrovel.www.cf.view.sortlistview.CharacterParser;

/**
 * 汉字转拼音, 与CharacterParser同一种转换
 */
public class PingYinUtil {

    public static String getPingYin(String inputString) {
        return CharacterParser.getInstance().getSelling(inputString);
    }
}
