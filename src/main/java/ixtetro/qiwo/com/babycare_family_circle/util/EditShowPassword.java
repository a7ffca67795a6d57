package ixtetro.qiwo.com.babycare_family_circle.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Lets an eye image show and hide the password typed into an EditText. The password starts hidden;
 * each tap on the eye switches it. The eye is "selected" while the password is shown, so a
 * state-list image can tell the two apart.
 */
public class EditShowPassword {

	private final ImageView eye;
	private final EditText password;
	private boolean shown;

	public EditShowPassword(ImageView eye, EditText password) {
		this.eye = eye;
		this.password = password;
	}

	/**
	 * Hides the password and wires the eye's click.
	 */
	public void EditShowPasswordStart() {
		setShown(false);
		eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShown(!shown);
			}
		});
	}

	private void setShown(boolean show) {
		shown = show;
		password.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		// Changing the transformation moves the cursor to the start; keep it after the text.
		password.setSelection(password.length());
		eye.setSelected(show);
	}
}
