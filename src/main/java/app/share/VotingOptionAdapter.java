/*
 * Lists vote options in a RecyclerView and animates an option's result when it changes. Each item
 * is a TransferItem2. When isFailed() is true the row shows the selected layout with a count and a
 * progress bar; otherwise it shows the plain layout, whose tap goes to the OptionClickListener.
 * updateOption swaps a changed item into the list and, if its row is on screen, has that holder
 * rebind and run the slide and progress animation. convert casts both holder and item, so rows
 * must come from createHolder and items must be TransferItem2.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blizchat.R;

public class VotingOptionAdapter extends BaseRecyclerAdapter {
    /**
     * Receives taps from rows showing the unselected layout; may be null.
     */
    private VotingOptionAdapter.OptionClickListener listener;

    @Override
    public BaseViewHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object object) {
        // Both casts throw ClassCastException if a row or item has any other type.
        bindItem((OptionViewHolder) holder, (TransferItem2) object);
    }

    public VotingOptionAdapter(VotingOptionAdapter.OptionClickListener listener) {
        super(R.layout.voting_option_item_layout);
        this.listener = listener;
    }

    protected void bindItem(OptionViewHolder holder, TransferItem2 item) {
        holder.bind(item);
    }

    public VotingOptionAdapter.OptionViewHolder createHolder(View itemView) {
        return new VotingOptionAdapter.OptionViewHolder(itemView);
    }

    /**
     * indexOf finds the option by equals, so the passed object may be a fresh copy that replaces
     * the stored one. No change is notified, so an off-screen row, where
     * findViewHolderForAdapterPosition returns null, shows the new item only when it is next
     * bound. A null recyclerView or an option not in the list does nothing.
     */
    public void updateOption(TransferItem2 option, RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        int index = getItems().indexOf(option);
        if (index < 0) {
            return;
        }
        getItems().set(index, option);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        if (holder == null || !(holder instanceof BaseViewHolder)) {
            return;
        }
        if (holder instanceof VotingOptionAdapter.OptionViewHolder) {
            ((VotingOptionAdapter.OptionViewHolder) holder).playAnimation(option);
            return;
        }
    }


    /**
     * A non-static inner class, so its taps can reach the adapter's listener field.
     */
    class OptionViewHolder extends BaseViewHolder {

        private View rootView;
        private View unselectView;
        private TextView unselectText;
        private View unselectArea;
        private View selectedView;
        private View selectedArea;
        private TextView selectedText;
        private TextView selectedCount;
        private ProgressBar progressBar;
        private View textView;
        private View selectStatus;


        OptionViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            unselectView = findView(R.id.un_select_view);
            unselectText = (TextView) findView(R.id.un_select_text);
            unselectArea = findView(R.id.un_select_area);
            selectedView = findView(R.id.selected_view);
            selectedArea = findView(R.id.selected_area);
            selectedText = (TextView) findView(R.id.selected_text);
            selectedCount = (TextView) findView(R.id.selected_count);
            progressBar = (ProgressBar) findView(R.id.progress);
            textView = findView(R.id.text);
            selectStatus = findView(R.id.select_status);
        }

        /**
         * Failed items show the selected layout. Complete ones use color_008cff and fill the
         * primary progress, while the rest use the grey color and the secondary progress, so the
         * two draw differently on the same bar. For example, a complete item at 40 percent sets
         * progress 40 and secondary 0.
         */
        public void bind(TransferItem2 item) {
            if (item.isFailed()) {
                selectedText.setText(item.getPath());
                selectStatus.setVisibility(item.isComplete() ? View.VISIBLE : View.GONE);
                selectedCount.setText(String.valueOf(item.getDone()));
                // The done count is shown only when the item has a known size.
                selectedCount.setVisibility(item.hasKnownSize() ? View.VISIBLE : View.GONE);
                if (item.isComplete()) {
                    selectedText.setTextColor(selectedCount.getResources().
                            getColor(R.color.color_008cff));
                    selectedCount.setTextColor(selectedCount.getResources().
                            getColor(R.color.color_008cff));
                    progressBar.setProgress(item.getPercent());
                    progressBar.setSecondaryProgress(0);
                } else {
                    selectedText.setTextColor(selectedCount.getResources().
                            getColor(R.color.login_text_color_666666));
                    selectedCount.setTextColor(selectedCount.getResources().
                            getColor(R.color.login_text_color_666666));
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(item.getPercent());
                }
                unselectView.setVisibility(View.INVISIBLE);
                selectedView.setVisibility(View.VISIBLE);
                selectedArea.setOnClickListener(v -> onSelectedClick(v));
            } else {
                selectedCount.setTextColor(selectedCount.getResources().
                        getColor(R.color.login_text_color_666666));
                unselectText.setTextColor(selectedCount.getResources().getColor(item.isComplete() ? R.color.color_008cff : R.color.login_text_color_666666));
                selectStatus.setVisibility(item.isComplete() ? View.VISIBLE : View.GONE);
                unselectView.setVisibility(View.VISIBLE);
                selectedView.setVisibility(View.GONE);
                unselectText.setText(item.getPath());
                unselectArea.setOnClickListener(v -> onAreaClick(item, v));
            }

        }

        private void onSelectedClick(View v) {
        }

        private void onAreaClick(TransferItem2 item, View v) {
            notifyOptionClick(item);
        }

        /**
         * Rebinds first so text, colors and visibility match the new item. Then, over 1500 ms,
         * textView slides from its offset back to 0 while the progress climbs from 0 to
         * getPercent(). With a root width of 1000, a text width of 200 and a 64 px common_32
         * dimension, the offset is (1000 - 200) / 2 - 64 = 336. The widths are ints, so an odd gap
         * rounds down before the dimension is subtracted.
         */
        public void playAnimation(TransferItem2 item) {
            bind(item);
            selectedView.setVisibility(View.VISIBLE);
            ObjectAnimator offsetAnimation = ObjectAnimator.ofFloat(textView, "translationX",
                    (rootView.getWidth() - selectedText.getWidth()) / 2
                            - textView.getResources().getDimension(R.dimen.common_32), 0);
            ValueAnimator progressAnimator = ValueAnimator.ofInt(0, item.getPercent());
            // Complete items animate the primary progress and the rest the secondary one, matching
            // bind.
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (item.isComplete()) {
                        progressBar.setProgress((Integer) animation.getAnimatedValue());
                        progressBar.setSecondaryProgress(0);
                    } else {
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress((Integer) animation.getAnimatedValue());
                    }
                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(offsetAnimation).with(progressAnimator);
            animatorSet.setDuration(1500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Puts the text at the start offset as soon as the set begins, using the
                    // widths at that moment.
                    textView.setTranslationX((rootView.getWidth() - selectedText.getWidth()) / 2
                            - textView.getResources().getDimension(R.dimen.common_32));
                    selectedView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            animatorSet.start();

        }

        /**
         * Failed items are ignored here even if a tap reaches this method.
         */
        private void notifyOptionClick(TransferItem2 item) {
            if (item.isFailed()) {
                return;
            }
            if (listener != null) {
                listener.onOptionSelected(item);
            }
        }
    }

    /**
     * Called with the tapped item once for each accepted tap on an unselected row.
     */
    public interface OptionClickListener {
        void onOptionSelected(TransferItem2 item);
    }


}
