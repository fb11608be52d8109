/*
 * Asks the player a two-way question in a dialog whose layout and views are found by name through
 * RUtils. The text is set when the dialog is created, and either button dismisses the dialog
 * before it tells the listener which choice was made.
 */
package weldefen.android.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import weldefen.android.bean.util.RUtils;

/** Shows a text with OK and Cancel; either closes the dialog and tells the listener. */
public class PayDailog extends Dialog implements View.OnClickListener {

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}

	private String content;
	private OnCloseListener listener;

	public PayDailog(Context context, int theme, String content, OnCloseListener listener) {
		super(context, theme);
		this.content = content;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtils.getLayoutId("pay_dialog"));
		((TextView) findViewById(RUtils.getViewId("content"))).setText(content);
		findViewById(RUtils.getViewId("ok")).setOnClickListener(this);
		findViewById(RUtils.getViewId("cancel")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// confirm is true only for the view with id "ok", so Cancel gives false. The dialog is
		// already dismissed when the listener runs.
		listener.onClick(this, v.getId() == RUtils.getViewId("ok"));
	}
}
