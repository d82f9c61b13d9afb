/*
 * Binds each Region to a location_item row that shows its name. It also turns the base adapter's
 * position-based clicks into clicks that carry the Region itself.
 */
package app.share;

import android.content.Context;
import android.view.View;

import com.blizchat.R;

import java.util.List;

/**
 * The rows of the region picker: one name per row (location_item), after any header rows.
 */
public class RegionAdapter extends BaseRecyclerAdapter<Region, BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Region region);
    }

    public RegionAdapter(Context context, List<Region> regions) {
        super(R.layout.location_item, regions);
        this.context = context;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Passing null clears the base listener. Otherwise the wrapper looks up the Region at the
        // clicked position and skips the call when getItem returns null.
        setOnItemClickListener(listener == null ? null : new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                Region region = getItem(position);
                if (region != null) {
                    listener.onItemClick(region);
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, Region item) {
        // getName gives the name in the device's language, as Region stores it.
        holder.setText(R.id.locationName, item.getName());
    }
}
