/*
 * List adapter that shows devices by name and icon in rows inflated from a layout the caller
 * chooses. setItems copies the given list and refreshes the view. getView binds each row and tags
 * it with its Device, and an optional ItemListener gets the tagged device on click. In debug
 * builds LAN devices get a "(LAN)" suffix. Item ids are positions.
 */
package app.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<Device> items = new ArrayList<Device>();
    private int layoutId;
    private ItemListener clickListener;

    public DeviceListAdapter(Context context, int layoutId, ItemListener clickListener) {
        this.context = context;
        this.layoutId = layoutId;
        this.clickListener = clickListener;
    }

    /**
     * The adapter keeps its own copy, so later changes to the caller's list are not seen until
     * setItems runs again. A null list is rejected by checkNotNull before anything is cleared.
     */
    public final void setItems(List<Device> devices) {
        Preconditions.checkNotNull(devices);
        items.clear();
        items.addAll(devices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public Device getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Device device = (items.get(i));

        if (view == null) {
            view = View.inflate(context, layoutId, null);
        }
        // A recycled row gets a new tag and a new click listener on every bind. The handler reads
        // the device from the tag at click time, so it reports the device bound to the row last.
        view.setTag(device);

        if (clickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Device d = (Device) v.getTag();
                    Preconditions.checkNotNull(d);
                    clickListener.onClick(d);
                }
            });
        }

        ((TextView) view.findViewById(R.id.name)).setText(
                device.getName() + (RegionHelper.isDebug() && device.getDeviceType() == Device.DeviceType.LAN ? "(LAN)" : ""));
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        IconLoader.loadIcon(context, device, icon);
        return view;
    }

    public interface ItemListener {
        void onClick(Device device);
    }
}
