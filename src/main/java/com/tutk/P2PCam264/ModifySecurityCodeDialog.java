/*
 * Dialog for changing a camera's security code: the constructor inflates the modify_security_code
 * layout as the dialog body and shows the camera name as its title.
 */
package com.tutk.P2PCam264;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sz.jalnonor.R;

public class ModifySecurityCodeDialog extends AlertDialog {
	
	protected ModifySecurityCodeDialog(Context context, String cameraName) {
		super(context);
		
		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.modify_security_code, null);
		
		setView(view);
		setTitle(cameraName);
	}
}
