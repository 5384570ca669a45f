/*
 * Builds a dialog from a layout resource, stretched to the window's full width and placed by
 * gravity (bottom unless the three-argument constructor gives another). Views fetched with
 * getView(id, true) send their clicks to onClick, which passes them to the one listener set by
 * setOnClickListener and then closes the dialog.
 */
package com.dorvolio.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorvolio.R;

public class BottomDialog extends Dialog implements View.OnClickListener {
	private int gravity = Gravity.BOTTOM;
	private View.OnClickListener onClickListener;

	public BottomDialog(Context context, int res) {
		super(context, R.style.BottomDialog);
		init(res);
	}

	public BottomDialog(Context context, int res, int mGravity) {
		super(context, R.style.BottomDialog);
		// Must be set before init runs, because init copies gravity into the window attributes.
		gravity = mGravity;
		init(res);
	}

	private void init(int res) {
		Window window = getWindow();
		// The title feature has to be requested before setContentView adds content, since the
		// framework rejects feature requests after that.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(res);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.windowAnimations = R.style.BottomDialogAnimation;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = gravity;
		window.setAttributes(lp);
	}

	public View getView(int id, boolean set_click) {
		View view = findViewById(id);
		if (set_click) {
			view.setOnClickListener(this);
		}
		return view;
	}

	public View getView(int id) {
		return findViewById(id);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void onClick(View view) {
		if (onClickListener != null) {
			onClickListener.onClick(view);
		}
		// Dismisses after every routed click, whether or not a listener was set.
		dismiss();
	}
}
