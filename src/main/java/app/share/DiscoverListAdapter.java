/*
 * Adapts a list of ListItem entries for a load-more list. A WifiAssistantSwitch item gets a
 * WifiAssistantHolder, any other item gets a DeviceItemHolder, and a null item falls through to an
 * EmptyCardHolder. The header and the loading footer come from the factory overrides, and the
 * showFooter flag is read only at the moment a header is created. The package-level queries walk
 * getData() to find an item by switch type, to detect a Wi-Fi assistant entry, or to check whether
 * items are switched on.
 */
package app.share;

import android.view.ViewGroup;

import java.util.List;

public class DiscoverListAdapter extends LoadMoreAdapter<ListItem> {

    @Override
    public ItemViewHolder createLoadMoreHolder(ViewGroup parent, int viewType) {
        // The load-more slot reuses the footer factory, so it always shows a LoadingFooterHolder.
        return createFooterHolder(parent, viewType);
    }

    DiscoverListAdapter(List<ListItem> items) {
        setItems(items);
    }

    @Override
    public int getItemType(int i) {
        ListItem item = getItem(i);
        if (item == null) {
            // -1 matches neither HolderType constant, so createItemHolder takes its default branch
            // and builds an EmptyCardHolder.
            return -1;
        }
        if (item instanceof WifiAssistantSwitch) {
            return HolderType.WIFI_ASSISTANT;
        }
        return HolderType.DEVICE;
    }

    @Override
    public ItemViewHolder<ListItem> createItemHolder(ViewGroup parent, int viewType) {
        ItemViewHolder<ListItem> holder;
        switch (viewType) {
            case HolderType.DEVICE:
                holder = new DeviceItemHolder(parent);
                break;
            case HolderType.WIFI_ASSISTANT:
                holder = new WifiAssistantHolder(parent);
                break;
            default:
                holder = new EmptyCardHolder<>(parent);
                break;
        }
        return holder;
    }

    @Override
    public ItemViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        // The flag is copied into the header when it is created; setShowFooter only stores the
        // field and does not reach a header that already exists.
        return new DiscoverHeaderHolder(parent, isShowFooter());
    }

    @Override
    public FooterHolder createFooterHolder(ViewGroup parent, int viewType) {
        return new LoadingFooterHolder(parent);
    }

    private boolean showFooter = true;

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setShowFooter(boolean show) {
        this.showFooter = show;
    }

    @Override
    protected void bindItemHolder(ItemViewHolder<ListItem> holder, int position) {
        super.bindItemHolder(holder, position);
        // The super call runs first, and then the holder receives the item at the same position.
        holder.bindData(getItem(position));
    }

    ListItem findItemByType(ListItem.SwitchType type) {
        for (ListItem item : getData()) {
            // Returns the first item whose switch type matches; an empty list or no match gives
            // null.
            if (item.getSwitchType() == type) {
                return item;
            }
        }
        return null;
    }

    boolean isAllItemsReady(boolean whetherCheckAvailable) {
        for (ListItem item : getData()) {
            // With whetherCheckAvailable true, every item must be ENABLE; with false, only items
            // whose isAvailable() is true must be. An empty list returns true.
            if (item.getSwitchState() != ListItem.SwitchState.ENABLE
                    && (whetherCheckAvailable || item.isAvailable())) {
                return false;
            }
        }
        return true;
    }

    boolean hasWifiAssistant() {
        for (ListItem item : getData()) {
            // An empty list returns false.
            if (item.getSwitchType() == ListItem.SwitchType.WIFI_ASSISTANT) {
                return true;
            }
        }
        return false;
    }

    private static class HolderType {
        public static final int DEVICE = 257;
        private static final int WIFI_ASSISTANT = 258;
    }
}
