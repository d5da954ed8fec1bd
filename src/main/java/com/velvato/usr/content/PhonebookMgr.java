/*
 * Reads device contacts into a list the caller supplies, appending without clearing it.
 * getPhonebookMobile walks phone rows directly. getPhonebookSIM walks contacts, reads the first
 * phone row of each and marks it LOC_SIM. Both strip a leading "+" prefix, spaces and dashes, and
 * keep only 11-character numbers that Utility.checkCellphone accepts.
 */
package com.velvato.usr.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.utils.Utility;

import java.util.List;
import java.util.Locale;

public class PhonebookMgr
{
	public static final int PHONE_NUM_LEN = 11;

	public static final int LOC_MOBILE = 0;
	public static final int LOC_SIM = 1000000;

	public static void getPhonebookMobile(Context context, List<ContactInfo> list) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key"},
				null, null, null);
		while(cursor.moveToNext()){
			String number = cursor.getString(2);
			if (null == number || "".equals(number)) {
				continue;
			}

			// Drops the "+" and any prefix before the first space. For example "+12 345-6789-0123"
			// has a space at index 3, giving " 345-6789-0123", which the next step turns into
			// "34567890123". With no space only the "+" is removed, so "+12345678901" becomes
			// "12345678901".
			if (number.charAt(0) == '+') {
				int index = number.indexOf(' ');
				int pos = index > 0 ? index : 1;
				number = number.substring(pos);
			}

			number = number.replace(" ", "").replace("-", "");
			// A number is kept only when both tests pass, so longer or shorter forms such as a
			// 13-digit one with its country code still attached are dropped.
			if (PHONE_NUM_LEN != number.length() || !Utility.checkCellphone(number)) {
				continue;
			}

			// Rows with a blank or missing name are skipped after the number checks, so a valid
			// number alone is not enough.
			int contactId = cursor.getInt(0);
			String name = cursor.getString(1);
			if (null == name) {
				continue;
			} else {
				name = name.trim();
				if (0 == name.length()) {
					continue;
				}
			}

			// The sort key is lowercased with the device's default locale before it is stored.
			String sortKey = cursor.getString(3).toLowerCase(Locale.getDefault());
			ContactInfo contactInfo = new ContactInfo();
			contactInfo.setId(contactId);
			contactInfo.setPhoneNumber(number);
			contactInfo.setName(name);
			contactInfo.setSortKey(sortKey);
			list.add(contactInfo);
		}
		cursor.close();
	}

	public static void getPhonebookSIM(Context context, List<ContactInfo> list) {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null,null,null, null);
		while (cur.moveToNext()) {
			ContactInfo contactInfo = new ContactInfo();
			int id_index = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int contactId = cur.getInt(id_index);
			contactInfo.setId(contactId);
			// The location is set before the phone check, but only contacts added at the end reach
			// the list.
			contactInfo.setLocation(LOC_SIM);
			// 判断此联系人是否有电话
			int phoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			if (phoneCount > 0) {
				// 联系人的名字
				int nameField_index = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String contacterName = cur.getString(nameField_index);
				contactInfo.setName(contacterName);
				Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + Integer.toString(contactId),
						null, null);
				// 只取第一个号码
				if (phones.moveToNext()) {
					int phoneField_index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					String phoneNumber = phones.getString(phoneField_index);
					if (null == phoneNumber) {
						phoneNumber = "";
					}
					if (phoneNumber.length() > 0 && phoneNumber.charAt(0) == '+') {
						int index = phoneNumber.indexOf(' ');
						int pos = index > 0 ? index : 1;
						phoneNumber = phoneNumber.substring(pos);
					}
					// Spaces and dashes are removed here, as in getPhonebookMobile.
					phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
					contactInfo.setPhoneNumber(phoneNumber);
				}
				phones.close();
				String phoneNumber = contactInfo.getPhoneNumber();
				// Applies the same filter as getPhonebookMobile to the cleaned first number.
				if (PHONE_NUM_LEN == phoneNumber.length() && Utility.checkCellphone(phoneNumber)) {
					list.add(contactInfo);
				}
			}
		}
		cur.close();
	}
}
