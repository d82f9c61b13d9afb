/*
 * Shows a full-screen popup that lists devices through a DeviceListAdapter and passes a tapped
 * device to a DeviceSelectListener. updateDevices swaps in a new list, hands it to the adapter,
 * and rewrites the title with the list's size, picking either the group-scan or the plain title
 * text. Taps outside the popup do not close it; only the close button dismisses it.
 */
package app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

public class MoreDevicePopup extends BasePopup {

    private ListView listView;
    private List<Device> devices = new ArrayList<>();
    private DeviceListAdapter deviceList;
    private DeviceSelectListener listener;

    public MoreDevicePopup(Context context) {
        super(context);
        init(context, null, -1);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.share_discover_popup_more_device, this);
        setFullScreen(true);
        setClickCancel(false);
        // The two listener fields declared below are set by their initializers before the
        // constructor body runs, so they are already non-null here.
        findViewById(R.id.scan_more_pop_close).setOnClickListener(closeClickListener);
        listView = (ListView) findViewById(R.id.scan_list);
        deviceList = new DeviceListAdapter(context, R.layout.share_discover_scan_device_item,
                itemClickListener);
        // The adapter starts with the empty list from the field initializer, until setDevices or
        // updateDevices supplies real data.
        deviceList.setItems(devices);
        listView.setAdapter(deviceList);
    }

    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private DeviceListAdapter.ItemListener itemClickListener = new DeviceListAdapter.ItemListener() {
        @Override
        public void onClick(Device device) {
            // Taps that happen before setListener is called are dropped.
            if (listener != null) {
                listener.onDeviceSelected(device);
            }
        }
    };

    public void setDevices(List<Device> list) {
        updateDevices(list, false);
    }

    public void updateDevices(List<Device> list, boolean isScanGroup) {
        // The list must not be null, because updateTitle reads devices.size().
        devices = list;
        if (deviceList != null) {
            deviceList.setItems(devices);
        }
        updateTitle(isScanGroup);
    }

    public void setListener(DeviceSelectListener listener) {
        this.listener = listener;
    }

    private void updateTitle(boolean isScanGroup) {
        String title = context.getString(isScanGroup ? R.string.share_discover_group_scan_pop_title
                : R.string.share_discover_scan_pop_title);
        // The count text is appended to the title. For example, a three-device list gets the
        // chosen title followed by the count string formatted with 3.
        title += context.getString(R.string.share_discover_scan_device_count, devices.size());

        ((TextView) findViewById(R.id.scan_pop_title)).setText(title);
    }

    @Override
    public String getPopupId() {
        return "more_device_popup";
    }

    public static interface DeviceSelectListener {
        void onDeviceSelected(Device device);
    }
}
