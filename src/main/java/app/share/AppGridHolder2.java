/*
 * Grid cell holder that adds a view for the app risk badge.
 */
package app.share;

import android.view.View;

public class AppGridHolder2 extends ChildViewHolder {
	public View riskBadge;
}
