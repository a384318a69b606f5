/*
 * Orders PhoneContacts by PingYinUtil.getPingYin of their local contact names with case-sensitive
 * String.compareTo, so Z sorts before a.
 */
package com.elrovel.www.cf;

import com.elrovel.www.cf.Entity.PhoneContacts;

import java.util.Comparator;

public class PinyinComparatorPhone implements Comparator {
	
	@Override
	public int compare(Object o1, Object o2) {

		
		PhoneContacts p1 = (PhoneContacts) o1;
		PhoneContacts p2 = (PhoneContacts) o2;
		String str1 = PingYinUtil
				.getPingYin(p1.getLocal_contact_Name());
		String str2 = PingYinUtil
				.getPingYin(p2.getLocal_contact_Name());
		return str1.compareTo(str2);

	}
}
