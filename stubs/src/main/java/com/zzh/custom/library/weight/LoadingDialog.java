// Stand-in for the LoadingDialog of the unpublished com.zzh.custom.library widget jar, written from the app's calls.
package com.zzh.custom.library.weight;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal progress dialog with the text "Loading...". It cannot be cancelled by the back key or an
 * outside tap; the caller dismisses it when its work is done.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setMessage("Loading...");
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
