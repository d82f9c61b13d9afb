/*
 * One deck card: the post to show, its source info, and whether its exposure was logged.
 */
package app.share;

public class FeelingLuckItem extends BaseModel {

	public final Post folder;
	public final ImdbInfo luckInfo;
	public boolean exposed;

	public FeelingLuckItem(Post folder, ImdbInfo luckInfo) {
		this.folder = folder;
		this.luckInfo = luckInfo;
	}
}
