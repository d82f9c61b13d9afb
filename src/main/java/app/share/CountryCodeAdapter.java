/*
 * Binds a list of CountryCode to rows and reports taps. onCreateViewHolder builds each row in code
 * as one padded TextView, with no layout file. onBindViewHolder fills its text and attaches a
 * click handler, and the listener can be set at any time. The adapter holds the caller's list as
 * given, so changes to that list show only after the caller notifies the adapter.
 */
package app.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the country code list: each country's name and dialling code. A tap hands the country
 * to the item click listener.
 */
public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryHolder> {

    public interface OnItemClickListener {
        void onItemClick(CountryCode item);
    }

    private final Context context;
    private final List<CountryCode> items;
    private OnItemClickListener onItemClickListener;

    public CountryCodeAdapter(Context context, List<CountryCode> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before the countries are
        // loaded.
        return items == null ? 0 : items.size();
    }

    @Override
    public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // Converts 16 dp to pixels for the device density; at density 2 this is 32 px on every
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CountryHolder(row);
    }

    @Override
    public void onBindViewHolder(CountryHolder holder, int position) {
        final CountryCode item = items.get(position);
        // A null dial code becomes "" and a null name shows the dial code alone, so binding never
        // prints "null"; for example "India" and "91" give "India  91".
        String dial = item.dialCode == null ? "" : item.dialCode;
        holder.textView.setText(item.name == null ? dial : item.name + "  " + dial);
        holder.itemView.setOnClickListener(v -> {
            // The field is read at tap time, so a listener set or cleared after binding still
            // takes effect, and with none set a tap does nothing.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
    }

    static class CountryHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        CountryHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
