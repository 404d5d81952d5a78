/*
 * Binds one fixed position to a click callback, so one callback shared by many views learns which
 * item was clicked, along with the view.
 */
package widget.listeners;

import android.view.View;

/* ------------------------------------------------------------------------------------
 * Simple View.OnClickListener 일대일 매핑 클래스
 * ------------------------------------------------------------------------------------ */
public final class ClickListener implements View.OnClickListener {

	public interface OnItemClickCallback {
		void onItemClick(int position, View view);
	}

	/**
	 * Final, so a view reused for another position needs a new listener.
	 */
	public final int position;
	public final OnItemClickCallback callback;

	public ClickListener(OnItemClickCallback callback, int position) {
		this.callback = callback;
		this.position = position;
	}

	/*
	 * ------------------------------------------------------------------------------------
	 * View.OnClickListener 이벤트 수신
	 * ------------------------------------------------------------------------------------
	 * */
	@Override
	public void onClick(View view) {
		// The callback is called without a check, so it must be non-null by the time the view is
		// clicked.
		callback.onItemClick(position, view);
	}
}
