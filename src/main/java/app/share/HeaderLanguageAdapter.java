/*
 * Binds language names into a selectable header list and forwards row taps to the listener set
 * through setSelectListener.
 */
package app.share;

import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

public class HeaderLanguageAdapter extends BaseRecyclerAdapter<Language,
		HeaderLanguageAdapter.HeaderLanguageViewHolder> {
	private ItemListener<Language> selectListener;

	public HeaderLanguageAdapter() {
		super(R.layout.header_language_select_item_view);
	}

	@Override
	protected void convert(HeaderLanguageViewHolder holder, Language language) {
		holder.bind(language);
	}

	@Override
	protected HeaderLanguageViewHolder createViewHolder(View v) {
		return new HeaderLanguageViewHolder(v);
	}

	public void setSelectListener(ItemListener<Language> selectListener) {
		this.selectListener = selectListener;
	}

	class HeaderLanguageViewHolder extends BaseViewHolder {
		private TextView nameView;

		public HeaderLanguageViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.language_name);
		}

		/**
		 * Text, selected state, color and click listener are all reset on every bind, so a
		 * recycled row shows only the current language.
		 */
		public void bind(Language language) {
			nameView.setText(language.getName());
			nameView.setSelected(language.isSelected());
			nameView.setTextColor(itemView.getResources().getColor(R.color.common_textcolor_191919));
			itemView.setOnClickListener(v -> onItemClick(language, v));
		}

		/**
		 * Flips only the view's selected state and leaves the Language's own flag as it is.
		 * selectListener is called without a null check, so it must be set before any row can be
		 * tapped.
		 */
		private void onItemClick(Language language, View v) {
			nameView.setSelected(!language.isSelected());
			selectListener.onItemSelect(language);
		}
	}
}
