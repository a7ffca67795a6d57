package com.sz.jalnonor;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host configuration: Robolectric's removeDialog forgets a managed dialog without dismissing it; on a
 * device it is dismissed first.
 */
@Implements(Activity.class)
public class ShadowRemoveDialog extends ShadowActivity {

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = getDialogById(id);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.removeDialog(id);
	}
}
