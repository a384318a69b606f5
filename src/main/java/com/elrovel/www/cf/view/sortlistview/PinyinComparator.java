package com.elrovel.www.cf.view.sortlistview;

import com.elrovel.www.cf.Entity.Contacts;

import java.util.Comparator;

/**
 *         由于ListView是排序过的，所以我们只需要修改比较器，就能实现排序
 */

public class PinyinComparator implements Comparator<Contacts> {

    /**
     * Entries lettered "@" always sort before all others and "#" after all others; the rest
     * compare by letter string.
     */
    @Override
    public int compare(Contacts o1, Contacts o2) {
        // Equal letters compare as 0, so two "@" or two "#" entries are not each placed before the other.
        if (o1.getContact_name_letter().equals(o2.getContact_name_letter())) {
            return 0;
        } else if (o1.getContact_name_letter().equals("@") 
            || o2.getContact_name_letter().equals("#")) {
            return -1;
        } else if (o1.getContact_name_letter().equals("#") 
                || o2.getContact_name_letter().equals("@")) {
            return 1;
        } else {
            return o1.getContact_name_letter().compareTo(o2.getContact_name_letter());
        }

    }
}
