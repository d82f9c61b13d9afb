/*
 * Binds each Language model to a row that shows its name, using the base adapter's row layout and
 * holder creation; the fragment adds header and footer views through the base class.
 */
package app.share;

import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

public class LanguageAdapter extends BaseRecyclerAdapter<Language, LanguageAdapter.LanguageViewHolder> {

	public LanguageAdapter() {
		super(R.layout.content_language_item_view);
	}

	@Override
	protected void convert(LanguageViewHolder holder, Language model) {
		holder.bind(model);
	}

	@Override
	protected LanguageViewHolder createViewHolder(View view) {
		return new LanguageViewHolder(view);
	}

	class LanguageViewHolder extends BaseViewHolder {
		private TextView nameView;

		public LanguageViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.language_name);
		}

		public void bind(Language language) {
			nameView.setText(language.getName());
		}
	}
}
