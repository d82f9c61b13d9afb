/*
 * Recycler adapter showing LanguageItem rows from language_list_item_layout, each as a language
 * name followed by its count in parentheses. The base adapter's createViewHolder and convert hooks
 * forward to the typed createHolder and bindHolder. Those casts mean a model of any other type
 * fails with ClassCastException.
 */
package app.share;

import android.view.View;
import android.widget.TextView;

import com.blizchat.R;

public class LanguageAdapter2 extends BaseRecyclerAdapter
{
    @Override
    public BaseViewHolder createViewHolder(View itemView)
    {
        return createHolder(itemView);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object model)
    {
        // Both casts assume the holder came from createHolder and the model is a LanguageItem.
        bindHolder((LanguageViewHolder)holder, (LanguageItem) model);
    }

    public LanguageAdapter2()
    {
        super(R.layout.language_list_item_layout);
    }

    protected void bindHolder(LanguageViewHolder holder, LanguageItem model)
    {
        holder.bind(model);
    }

    public LanguageViewHolder createHolder(View itemView)
    {
        return new LanguageViewHolder(itemView);
    }

    class LanguageViewHolder extends BaseViewHolder
    {
        private TextView languageName;
        private TextView countText;

        public LanguageViewHolder(View itemView)
        {
            super(itemView);
            languageName = (TextView) findView(R.id.language);
            countText = (TextView) findView(R.id.count);
        }

        public void bind(LanguageItem item)
        {
            languageName.setText(item.getName());
            // A count of 12 becomes " (12)", with the leading space separating it from the name in
            // the row.
            countText.setText(String.format(" (%s)", String.valueOf(item.getCount())));
        }
    }
}
