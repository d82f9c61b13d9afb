/*
 * Describes a background that can be scaled, queried for activity, and given a drawable and
 * padding.
 */
package app.share;

import android.graphics.drawable.Drawable;

public interface ScaledBackground {
	public float getScale();
	public boolean isActive();
	public void setBackground(Drawable drawable);
	public void setPadding(int left, int top, int right, int bottom);
}
