package com.tutk.P2PCam264.DELUX;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sz.jalnonor.R;

/**
 * A drop-down menu made of a layout the caller inflates (menu_popupwindow for CamList,
 * menu_popupwindow_share for PhotoViewerActivity). The buttons it finds in that layout are wired to
 * On_PopupWindow_click_Listener:
 * <ul>
 * <li>R.id.btn_onDropbox: btn_onDropbox_click</li>
 * <li>R.id.btn_infomation: btn_infomation_click</li>
 * <li>R.id.btn_log_in_out: btn_log_in_out_click</li>
 * <li>R.id.btn_switch_codec_config: btn_switch_codec_config_click</li>
 * </ul>
 * A button missing from the layout is skipped. A tap closes the menu first and then calls the
 * listener with it. The caller shows the window (showAsDropDown); a tap outside it or back closes it.
 */
public class Custom_popupWindow {

	public interface On_PopupWindow_click_Listener {
		void btn_onDropbox_click(PopupWindow popupWindow);

		void btn_infomation_click(PopupWindow popupWindow);

		void btn_log_in_out_click(PopupWindow popupWindow);

		void btn_switch_codec_config_click(PopupWindow popupWindow);
	}

	private Custom_popupWindow() {
	}

	/** A menu without a listener: a tap only closes it. */
	public static PopupWindow Menu_PopupWindow_newInstance(Activity act, ViewGroup layout) {
		return Menu_PopupWindow_newInstance(act, layout, null);
	}

	public static PopupWindow Menu_PopupWindow_newInstance(Activity act, ViewGroup layout,
			final On_PopupWindow_click_Listener listener) {
		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is what lets a tap outside the window and the back key close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (listener == null) return;
				switch (v.getId()) {
				case R.id.btn_onDropbox:
					listener.btn_onDropbox_click(popupWindow);
					break;
				case R.id.btn_infomation:
					listener.btn_infomation_click(popupWindow);
					break;
				case R.id.btn_log_in_out:
					listener.btn_log_in_out_click(popupWindow);
					break;
				case R.id.btn_switch_codec_config:
					listener.btn_switch_codec_config_click(popupWindow);
					break;
				}
			}
		};
		int[] ids = { R.id.btn_onDropbox, R.id.btn_infomation, R.id.btn_log_in_out,
				R.id.btn_switch_codec_config };
		for (int id : ids) {
			View button = layout.findViewById(id);
			if (button != null)
				button.setOnClickListener(click);
		}
		return popupWindow;
	}
}
