/*
 * Binds one fixed position to a long-click callback, so one callback shared by many views learns
 * which item was long-pressed, along with the view.
 */
package widget.listeners;

import android.view.View;

/* ------------------------------------------------------------------------------------
 * Simple View.OnLongClickListener 일대일 매핑 클래스
 * ------------------------------------------------------------------------------------ */
public final class LongClickListener implements View.OnLongClickListener {

	public interface OnItemLongClickCallback {
		boolean onItemLongClick(int position, View view);
	}

	/**
	 * Final, so a view reused for another position needs a new listener.
	 */
	public final int position;
	public final OnItemLongClickCallback callback;

	public LongClickListener(OnItemLongClickCallback callback, int position) {
		this.position = position;
		this.callback = callback;
	}

	/*
	 * ------------------------------------------------------------------------------------
	 * View.OnLongClickListener 이벤트 수신
	 * ------------------------------------------------------------------------------------
	 * */
	@Override
	public boolean onLongClick(View view) {
		// The callback's result goes back to the view, where true tells it the long click was
		// handled.
		return callback.onItemLongClick(position, view);
	}
}
