package com.w38s;

import android.app.Activity;

/**
 * A screen of the larger app that the dialogs open; it is not part of this library.
 */
public class TransactionDetailsActivity extends Activity {
}
