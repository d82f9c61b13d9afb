package app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DimmableImageView extends ImageView {

	private boolean	dimWhenDisabled	= true;

	public DimmableImageView(Context context) {
		this(context, null);
	}

	public DimmableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set the alpha value when in a disabled state, or if "dim when disabled" is enabled.
	 * 
	 * @param enabled True if the button is enabled, false otherwise.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// setAlpha(int) takes 0-255, so 255 is opaque and 102 is 40%. dimWhenDisabled is never
		// changed here, so this always applies.
		if (dimWhenDisabled) {
			if (enabled) {
				// Set this to 100%.
				setAlpha(255);
			} else {
				// Set this to 40%.
				setAlpha(102);
			}
		}
	}

}
