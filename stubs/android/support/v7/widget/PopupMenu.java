package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the support library's PopupMenu: it hands on to the framework's PopupMenu, which
 * does the same work. getMenu() and show() are inherited.
 */
public class PopupMenu extends android.widget.PopupMenu {

	public PopupMenu(Context context, View anchor) {
		super(context, anchor);
	}
}
