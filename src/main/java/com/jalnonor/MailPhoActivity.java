package com.jalnonor;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.jalnonor.R;

public class MailPhoActivity extends Activity implements View.OnClickListener {
	TextView txt_addressee;
	TextView txt_cc;
	TextView txt_mail_title;
	TextView txt_mail_content;

	TextView photo_title;
	String mFileName;

	ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar views are looked up right after the custom view is set and before
		// setContentView, so they are found in the action bar rather than in the content layout.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 显示自定义的view
		actionBar.setCustomView(R.layout.titlebar);// 自定义的view

		ImageButton bar_btn = (ImageButton) this.findViewById(R.id.bar_btn);
		bar_btn.setVisibility(View.VISIBLE);
		bar_btn.setBackgroundResource(R.drawable.back);
		bar_btn.setOnClickListener(this);

		Button bar_right_btn = (Button) this.findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.VISIBLE);
		bar_right_btn.setText(getText(R.string.txt_mail));
		bar_right_btn.setTextColor(getResources().getColor(R.color.white));
		bar_right_btn.setOnClickListener(this);

		TextView bar_text = (TextView) this.findViewById(R.id.bar_text);
		bar_text.setText(getText(R.string.txt_share_mail_pho));

		setContentView(R.layout.mail_activity);
		initView();
	}

	private void initView() {
		txt_addressee = (TextView) findViewById(R.id.txt_addressee);
		txt_cc = (TextView) findViewById(R.id.txt_cc);
		txt_mail_title = (TextView) findViewById(R.id.txt_mail_title);
		txt_mail_content = (TextView) findViewById(R.id.txt_mail_content);

		photo_title = (TextView) findViewById(R.id.photo_title);
		iv = (ImageView) findViewById(R.id.iv);

		// getExtras() is used without a null check, so the intent must carry extras, while a
		// missing "mFileName" key yields "".
		mFileName = this.getIntent().getExtras().getString("mFileName", "");
		// The photo title is the last path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; an
		// empty path splits into one empty part and gives "".
		String[] pathParts = mFileName.split("/");
		String photoTitle = "";
		if (pathParts.length > 0) {
			photoTitle = pathParts[pathParts.length - 1];
		}
		photo_title.setText(photoTitle);
		// BitmapFactory.decodeFile returns null when the file can't be decoded, which leaves the
		// image view empty.
		Bitmap bm = BitmapFactory.decodeFile(mFileName);
		iv.setImageBitmap(bm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right_btn:
			sendMail("file://" + mFileName);
			break;
		case R.id.bar_btn:
			this.finish();
			break;
		}
	}

	public void sendMail(String uri) {
		// A recipient that is empty or only whitespace stops the send with a toast.
		if (txt_addressee.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "please input address", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			String[] tos = { txt_addressee.getText().toString().trim() };
			// Each address array has exactly one entry, so an empty CC field still sends a
			// one-element array holding "".
			String[] ccs = { txt_cc.getText().toString().trim() };
			String[] bccs = { "" };
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
			intent.putExtra(Intent.EXTRA_CC, ccs);
			intent.putExtra(Intent.EXTRA_BCC, bccs);
			intent.putExtra(Intent.EXTRA_TEXT, txt_mail_content.getText()
					.toString().trim());
			intent.putExtra(Intent.EXTRA_SUBJECT, txt_mail_title.getText()
					.toString().trim());

			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));

			// The later setType call replaces this one, so the intent carries the type
			// "message/rfc822".
			intent.setType("image/*");

			intent.setType("message/rfc822");
			// The chooser lets the user pick which app handles the send instead of opening one
			// directly.
			startActivity(Intent.createChooser(intent, "Choose Email Client"));
			Log.i("AAAA", "str= " + uri);
		}
	}

}
