/*
 * Sorts phone contacts by their index letter: "@" entries come first, "#" entries come last, and
 * every other pair is ordered by String.compareTo on the letters.
 */
package com.elrovel.www.cf.view.sortlistview;

import com.elrovel.www.cf.Entity.PhoneContacts;

import java.util.Comparator;

public class PinyinPhoneComparator implements Comparator<PhoneContacts>{
	@Override
	public int compare(PhoneContacts o1, PhoneContacts o2) {
		if (o1.getContact_name_letter().equals(o2.getContact_name_letter())) {
			return 0;
		} else if (o1.getContact_name_letter().equals("@") 
			    || o2.getContact_name_letter().equals("#")) {
			return -1;
		} else if (o1.getContact_name_letter().equals("#") 
				|| o2.getContact_name_letter().equals("@")) {
			return 1;
		} else {
			// Example: letters "B" and "D" give a negative result, so the "B" contact sorts first.
			return o1.getContact_name_letter().compareTo(o2.getContact_name_letter());
		}
	}

}
