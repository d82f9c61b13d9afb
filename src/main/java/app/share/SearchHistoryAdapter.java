/*
 * Lists search-history keywords in global_search_history_item_layout. Tapping a row calls the
 * listener's onClick with its keyword, and tapping the delete area calls onKeywordSelected with
 * it. The listener must be set before either tap.
 */
package app.share;

import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

public class SearchHistoryAdapter extends
    BaseRecyclerAdapter<String, BaseViewHolder> {

  private HistoryActionListener listener;

  public SearchHistoryAdapter() {
    super(R.layout.global_search_history_item_layout);
  }

  @Override
  protected void convert(BaseViewHolder vh, String item) {
    bindHistoryItem((HistoryViewHolder) vh, item);
  }

  protected void bindHistoryItem(HistoryViewHolder vh, String input) {
    vh.bind(input);
    vh.itemView.setOnClickListener(v -> notifyClick(input, v));
  }

  @Override
  protected BaseViewHolder createViewHolder(View view) {
    return newHolder(view);
  }

  private void notifyClick(String keyword, View v) {
    listener.onClick(keyword);
  }

  protected HistoryViewHolder newHolder(View v) {
    return new HistoryViewHolder(v);
  }

  public void setListener(HistoryActionListener listener) {
    this.listener = listener;
  }

  class HistoryViewHolder extends BaseViewHolder {

    private TextView historyText;
    private View deleteArea;
    private String keyword;

    public HistoryViewHolder(View itemView) {
      super(itemView);

      historyText = (TextView) findView(R.id.history);
      deleteArea = findView(R.id.delete_click_area);
    }

    public void bind(String keyword) {
      // Kept on the holder so the delete listener reports the keyword currently bound, even after
      // the view is recycled for another row.
      this.keyword = keyword;
      historyText.setText(keyword);
      deleteArea.setOnClickListener(v -> onDeleteClick(v));
    }

    private void onDeleteClick(View v) {
      listener.onKeywordSelected(keyword);
    }
  }

  public interface HistoryActionListener {

    void onKeywordSelected(String keyword);

    void onClick(String keyword);
  }
}
