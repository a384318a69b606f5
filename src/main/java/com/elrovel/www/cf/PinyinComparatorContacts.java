/*
 * Orders Contacts by PingYinUtil.getPingYin of their nick names, lowercasing both results so case
 * is ignored; any other argument type throws ClassCastException.
 */
package com.elrovel.www.cf;

import com.elrovel.www.cf.Entity.Contacts;

import java.util.Comparator;

public class PinyinComparatorContacts implements Comparator {
	
	@Override
	public int compare(Object o1, Object o2) {

		 
		Contacts p1 = (Contacts) o1;
		Contacts p2 = (Contacts) o2;
		String str1 = PingYinUtil
				.getPingYin(p1.getContact_nick_name());
		String str2 = PingYinUtil
				.getPingYin(p2.getContact_nick_name());
		return str1.toLowerCase().compareTo(str2.toLowerCase());

	}
}
