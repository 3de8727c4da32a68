package com.pelnolia.inmaps.quickaction;

/**
 * One entry of a QuickAction: the id handed back on a tap and the text shown.
 */
public class ActionItem {

	/**
	 * Handed back to the listener unchanged. It need not be unique, nor match the item's position.
	 */
	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
