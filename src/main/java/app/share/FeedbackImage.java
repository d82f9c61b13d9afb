/*
 * Holds one entry of the feedback image strip: either a picked photo with item type ITEM_TYPE_IMG,
 * or the add tile, which carries only a drawable resource id.
 */
package app.share;

public class FeedbackImage extends BaseModel {
	private MediaItem2 photo;

	public MediaItem2 getPhoto() {
		return photo;
	}

	public void setPhoto(MediaItem2 photo) {
		this.photo = photo;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	private int resId;

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	private int itemType;

}
