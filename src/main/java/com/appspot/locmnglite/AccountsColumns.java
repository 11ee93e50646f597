package com.appspot.locmnglite;

import android.net.Uri;
import android.provider.BaseColumns;

// Content URI of the accounts table
final class AccountsColumns implements BaseColumns {
	
	final static Uri ACCOUNTS_URI = Uri.parse("content://com.appspot.locmnglite.locationprovider/accounts");

}
