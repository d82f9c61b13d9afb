/*
 * Lists languages with a selection mark, toggles a language's selected flag when its row is tapped
 * and reports each toggle through the listener set by setSelectListener.
 */
package app.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

public class LanguageSelectAdapter extends BaseRecyclerAdapter<Language,
		LanguageSelectAdapter.LanguageItemViewHolder> {
	private ItemListener<Language> selectListener;

	public LanguageSelectAdapter() {
		super(R.layout.language_select_item_view);
	}

	@Override
	protected void convert(LanguageItemViewHolder holder, Language language) {
		holder.bind(language);
		// The click listener is rebound on every convert, so it captures the holder and language
		// now shown in a recycled row.
		holder.itemView.setOnClickListener(v -> onItemSelected(holder, language, v));
	}

	/**
	 * The mark and the model both take the negation of the old value, read before the model
	 * changes; the listener then sees the new value. There is no null check, so setSelectListener
	 * must be called before any tap.
	 */
	private void onItemSelected(LanguageItemViewHolder holder, Language language, View v) {
		holder.tagView.setSelected(!language.isSelected());
		language.setSelected(!language.isSelected());
		selectListener.onItemSelect(language);
	}

	@Override
	protected LanguageItemViewHolder createViewHolder(View v) {
		return new LanguageItemViewHolder(v);
	}

	public void setSelectListener(ItemListener<Language> selectListener) {
		this.selectListener = selectListener;
	}

	class LanguageItemViewHolder extends BaseViewHolder {
		private ImageView tagView;
		private TextView nameView;

		public LanguageItemViewHolder(View itemView) {
			super(itemView);
			tagView = (ImageView) itemView.findViewById(R.id.select_tag);
			nameView = (TextView) itemView.findViewById(R.id.language_name);
		}

		public void bind(Language info) {
			tagView.setSelected(info.isSelected());
			nameView.setText(info.getName());
		}
	}
}
