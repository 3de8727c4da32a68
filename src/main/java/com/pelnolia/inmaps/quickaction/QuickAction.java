package com.pelnolia.inmaps.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup of action items, shown at a point of a view. A tap on an item tells the listener
 * and closes the popup.
 */
public class QuickAction {

	/**
	 * pos is the item's index in the order of adding; actionId is its ActionItem's own id.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LinearLayout itemsLayout;
	private final PopupWindow popupWindow;
	private OnActionItemClickListener onActionItemClickListener;

	/**
	 * orientation is a LinearLayout orientation: items side by side (0) or one above another (1).
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(orientation);
		itemsLayout.setBackgroundColor(Color.rgb(38, 50, 56));
		// Focusable (true), so together with setOutsideTouchable a touch outside the popup
		// dismisses it.
		popupWindow = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem actionItem) {
		// Read before addView, so the first item gets 0, the second 1.
		final int pos = itemsLayout.getChildCount();
		final int actionId = actionItem.getActionId();

		TextView itemView = new TextView(context);
		itemView.setText(actionItem.getTitle());
		itemView.setTextColor(Color.WHITE);
		itemView.setPadding(24, 16, 24, 16);
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at tap time, so a listener set later also serves items added earlier. With
				// none set, the popup still closes.
				if (onActionItemClickListener != null) {
					onActionItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				popupWindow.dismiss();
			}
		});
		itemsLayout.addView(itemView);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		onActionItemClickListener = listener;
	}

	/**
	 * Shows the popup with its top left corner at (x, y) in the anchor's own coordinates.
	 */
	public void show(View anchor, int x, int y) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// For example, an anchor at (100, 200) on screen with x=10 and y=5 puts the popup's corner
		// at (110, 205). LEFT|TOP makes those the corner's screen coordinates.
		popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, location[0] + x, location[1] + y);
	}
}
