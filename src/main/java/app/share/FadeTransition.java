/*
 * Fades a view in on appear and out on disappear by animating its transition alpha.
 * captureStartValues records the current alpha, and getStartAlpha reads it back so a fade starts
 * where the view already is. createFadeAnimator builds the animator, adds LayerTypeListener for a
 * temporary hardware layer, and registers a one-shot listener that restores alpha when the whole
 * transition ends.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewCompat;

public class FadeTransition extends VisibilityTransition {

	private static final String PROPNAME_ALPHA = "android:fade:transitionAlpha";

	public FadeTransition(int fadingMode) {
		setMode(fadingMode);
	}

	public FadeTransition() {
	}

	@Override
	public void captureStartValues(TransitionState transitionValues) {
		super.captureStartValues(transitionValues);
		transitionValues.values.put(PROPNAME_ALPHA,
				ViewAlphaUtils.getTransitionAlpha(transitionValues.view));
	}

	private Animator createFadeAnimator(final View view, float startAlpha,
			float endAlpha) {

		if (startAlpha == endAlpha) {
			return null;
		}

		// The animator gets only an end value, so it starts from the property's current value;
		// setting it here makes that value startAlpha.
		ViewAlphaUtils.setTransitionAlpha(view, startAlpha);
		final ObjectAnimator anim = ObjectAnimator.ofFloat(view,
				ViewAlphaUtils.TRANSITION_ALPHA, new float[] { endAlpha });

		anim.addListener(new LayerTypeListener(view));

		// Fires at the end of the whole transition, not of this animation: alpha goes back to 1,
		// then the listener removes itself so it runs once.
		addListener(new SimpleTransitionListener() {
			@Override
			public void onTransitionEnd(BaseTransition transition) {
				ViewAlphaUtils.setTransitionAlpha(view, 1f);
				ViewAlphaUtils.clearNonTransitionAlpha(view);
				transition.removeListener(this);
			}
		});
		return anim;
	}

	@Override
	public Animator onAppear(ViewGroup sceneRoot, View view,
			TransitionState startValues, TransitionState endValues) {

		float startAlpha = 0.0F;
		if (startValues != null) {
			startAlpha = getStartAlpha(startValues, startAlpha);
			// A captured 1 would equal the end alpha and give no animator, so it restarts from 0;
			// e.g. captured 0.4 fades 0.4 to 1, captured 1 fades 0 to 1.
			if (startAlpha == 1F)
				startAlpha = 0F;
		}

		float endAlpha = 1.0F;
		return createFadeAnimator(view, startAlpha, endAlpha);
	}

	@Override
	public Animator onDisappear(ViewGroup sceneRoot, View view,
			TransitionState startValues, TransitionState endValues) {
		ViewAlphaUtils.saveNonTransitionAlpha(view);
		// Falls back to fully opaque when nothing was captured; a captured 0 equals the end alpha
		// and yields no animator.
		float startAlpha = getStartAlpha(startValues, 1);
		float endAlpha = 0;
		return createFadeAnimator(view, startAlpha, endAlpha);
	}

	private static float getStartAlpha(TransitionState startValues,
			float fallbackAlpha) {
		float startAlpha = fallbackAlpha;
		if (startValues != null) {
			Float startAlphaFloat = (Float) startValues.values
					.get(PROPNAME_ALPHA);
			if (startAlphaFloat != null) {
				startAlpha = startAlphaFloat;
			}
		}
		return startAlpha;
	}

	static class LayerTypeListener extends AnimatorListenerAdapter {
		private final View view;
		private boolean layerChanged = false;

		LayerTypeListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animator animation) {
			// Adds a layer only when the view draws overlapping content and has none yet;
			// layerChanged records this so onAnimationEnd removes only a layer it added.
			if (ViewCompat.hasOverlappingRendering(view)
					&& view.getLayerType() == View.LAYER_TYPE_NONE) {
				layerChanged = true;
				view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			ViewAlphaUtils.setTransitionAlpha(view, 1f);
			if (layerChanged) {
				view.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}
}
