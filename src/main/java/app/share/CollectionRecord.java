package app.share;

/**
 * A ShareFile built from a BaseItem tree. accept() admits every type and name.
 */
public class CollectionRecord extends ShareFile {
    private BaseItem root;

    @Override
    public void populate(BaseItem root) {
        this.root = root;
        totalSize = 0;
        totalDuration = 0;
        itemCount = 0;
        rootItem = new ShareFileItem(root.getName(), root.getPath(), true);
        collect(root, rootItem);
    }

    /**
     * Walks depth first, folders before items. Only items add to size, duration and count.
     */
    private void collect(BaseItem folder, ShareFileItem item) {
        for (BaseItem f : folder.getFolders()) {
            ShareFileItem si = new ShareFileItem(f.getName(), f.getPath(), true);
            item.add(si);
            collect(f, si);
        }

        for (MediaItem2 f : folder.getItems()) {
            ShareFileItem si = new ShareFileItem(f);
            item.add(si);
            totalSize += si.getSize();
            totalDuration += si.getDuration();
            itemCount++;
        }
    }

    public BaseItem getRoot() {
        return root;
    }

    /**
     * The collection's folder tree as it was populated; the sender's and the receiver's record
     * each hold their own, so local and remote give the same tree.
     */
    public BaseItem getCollection(boolean local) {
        return root;
    }

    @Override
    public boolean accept(MediaType type, String name) {
        return true;
    }

    protected CollectionRecord() {
        super(null);
    }

}
