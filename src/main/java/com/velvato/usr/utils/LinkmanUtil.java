/*
 * Turns phonebook contacts that have mobile numbers into Directory rows for invitation lists,
 * adding each contact's company. getLinkmans first collects contacts through PhonebookMgr, then
 * reads all organization rows once through getCompanies and joins the two by contact id. This
 * queries companies in one pass instead of once per contact.
 */
package com.velvato.usr.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.velvato.usr.content.PhonebookMgr;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.data.Directory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录中的联系人（招标邀请对象）
 */
public final class LinkmanUtil {

	private LinkmanUtil() {
	}

	/**
	 * 读取通讯录中有手机号的联系人
	 * 
	 * 每个手机号一条：联系人名称、手机号（去掉国家区号、空格和横线的11位号码）、所在单位（通讯录中
	 * 填的公司，没有时为""）。需要READ_CONTACTS权限，没有权限时返回空列表。
	 * 
	 * @param context
	 *            上下文
	 * @return 联系人列表
	 */
	public static List<Directory> getLinkmans(Context context) {
		List<Directory> result = new ArrayList<Directory>();
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		try {
			// SecurityException is a RuntimeException, so both catches end the same way: any
			// failure while reading contacts gives an empty list instead of a crash.
			PhonebookMgr.getPhonebookMobile(context, contacts);
		} catch (SecurityException e) {
			e.printStackTrace();
			return result;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return result;
		}
		Map<Integer, String> companies = getCompanies(context);
		for (ContactInfo contact : contacts) {
			Directory directory = new Directory();
			directory.set_id(contact.getId());
			directory.setLinkman(contact.getName());
			directory.setPhone(contact.getPhoneNumber());
			// A contact with no organization row has no map entry and gets "" rather than null.
			String company = companies.get(contact.getId());
			directory.setOffice(company == null ? "" : company);
			result.add(directory);
		}
		return result;
	}

	/**
	 * 联系人id到所在公司的对应表
	 */
	private static Map<Integer, String> getCompanies(Context context) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			// The projection order fixes the column indexes read below: 0 is the contact id and 1
			// is the company.
			cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {
					ContactsContract.Data.CONTACT_ID,
					ContactsContract.CommonDataKinds.Organization.COMPANY },
					ContactsContract.Data.MIMETYPE + "=?",
					new String[] { ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
					null);
			while (cursor != null && cursor.moveToNext()) {
				String company = cursor.getString(1);
				// Blank company rows are skipped, so they never overwrite a real company. When one
				// contact has several non-blank rows, the last row the cursor returns wins.
				if (company != null && company.trim().length() > 0) {
					map.put(cursor.getInt(0), company.trim());
				}
			}
		} catch (RuntimeException e) {
			// A failure part way through leaves the map with the rows read so far, and the caller
			// fills "" for every other contact.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}
}
