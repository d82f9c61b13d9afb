/*
 * A sliding bottom panel that inflates a shared layout holding a down button and a horizontal
 * RecyclerView, then lets a subclass fill the list through setupContent. hide and show run slide
 * animations from ViewAnimations. When each animation starts, it reports the visibility change to
 * the registered listener and updates the hidden flag. The down button simply calls show.
 * Subclasses reach the list through the protected recyclerView and adapter fields.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blizchat.R;

public abstract class BottomPanelView extends FrameLayout {

	public interface VisibilityListener {

		void onVisibilityChanged(boolean visible);
	}

	/**
	 * Receives visibility changes; while it is null, hide and show still animate but the hidden
	 * flag never changes, so isHidden keeps returning false.
	 */
	protected VisibilityListener	listener;

	protected boolean				shown	= false;
	protected boolean				hidden	= false;
	protected ImageView				downButton;
	protected RecyclerView			recyclerView;
	protected RecyclerView.Adapter	adapter;

	public BottomPanelView(Context context) {
		super(context);
		initView();
	}

	public BottomPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BottomPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setAnimationStateListener(VisibilityListener listener) {
		this.listener = listener;
	}

	public void hide() {
		ViewAnimations.slideIn(this, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The hidden check makes repeated hide calls report false only once, and show
				// reports true only after a hide has been reported.
				if (BottomPanelView.this.listener != null && !hidden) {
					BottomPanelView.this.listener.onVisibilityChanged(false);
					hidden = true;
				}
			}
		});
	}

	public void show() {
		ViewAnimations.slideOut(this, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (BottomPanelView.this.listener != null && hidden) {
					BottomPanelView.this.listener.onVisibilityChanged(true);
					hidden = false;
				}
			}
		});
	}

	public boolean isHidden() {
		return hidden;
	}

	private void initView() {
		inflate(getContext(), R.layout.snap_bottom_view, this);
		downButton = (ImageView) findViewById(R.id.btn_down);

		downButton.setOnClickListener(onDownClick);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.common_5), 0);
		recyclerView.addItemDecoration(spaceItemDecoration);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		// Called last, after the list has its item spacing and horizontal layout manager, so a
		// subclass may set an adapter straight away.
		setupContent();
	}

	protected abstract void setupContent();

	private OnClickListener	onDownClick	= new OnClickListener() {
											@Override
											public void onClick(View v) {
												show();
											}
										};
}
