/*
 * Resolves a picked contact's uri to its contact id, then reads every data row of that contact and
 * copies the name, postal address and phone rows into a new payment method with an attached
 * address. Each cursor is closed in a finally block, including on the early returns.
 */
package com.obrenor.mobile.android.library.tmcheckout.system;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import com.obrenor.app.model.Address;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;

/**
 * Reads a contact picked from the address book into a payment method's name, billing address and phone.
 */
public class ContactImporter {

	/**
	 * @param contactLookupUri the picked contact's uri
	 * @return a payment method holding the contact's details, or null if the contact can't be read
	 */
	public static PaymentMethod getContactInfo(String contactLookupUri) {
		// Without an application context from the toolkit nothing can be queried, so null is
		// returned.
		if (contactLookupUri == null || TmToolkitCheckout.getAppContext() == null) {
			return null;
		}
		ContentResolver resolver = TmToolkitCheckout.getAppContext().getContentResolver();
		Cursor contact = resolver.query(Uri.parse(contactLookupUri), new String[] { ContactsContract.Contacts._ID }, null, null, null);
		if (contact == null) {
			return null;
		}
		String contactId;
		try {
			// A uri that matches no contact gives null, the same as one that can't be queried.
			if (!contact.moveToFirst()) {
				return null;
			}
			contactId = contact.getString(0);
		} finally {
			contact.close();
		}

		PaymentMethod method = new PaymentMethod();
		Address address = new Address();
		method.setAddress(address);
		Cursor rows = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (rows == null) {
			// When the data rows can't be queried, an empty payment method with an empty address
			// is still returned.
			return method;
		}
		try {
			// Rows of one kind overwrite earlier ones, so with two phone rows the later row's
			// number is kept.
			while (rows.moveToNext()) {
				String kind = rows.getString(rows.getColumnIndex(Data.MIMETYPE));
				if (StructuredName.CONTENT_ITEM_TYPE.equals(kind)) {
					method.setFirstName(get(rows, StructuredName.GIVEN_NAME));
					method.setLastName(get(rows, StructuredName.FAMILY_NAME));
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(kind)) {
					address.setStreetLine1(get(rows, StructuredPostal.STREET));
					address.setCity(get(rows, StructuredPostal.CITY));
					address.setRegion(get(rows, StructuredPostal.REGION));
					address.setPostCode(get(rows, StructuredPostal.POSTCODE));
				} else if (Phone.CONTENT_ITEM_TYPE.equals(kind)) {
					method.setHomePhone(get(rows, Phone.NUMBER));
				}
			}
		} finally {
			rows.close();
		}
		return method;
	}

	private static String get(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// getColumnIndex gives -1 for a column the cursor lacks, which is turned into null.
		return index < 0 ? null : cursor.getString(index);
	}
}
