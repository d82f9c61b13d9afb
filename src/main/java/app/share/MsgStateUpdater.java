package app.share;

/**
 * updater of the stored state of a post
 */
public final class MsgStateUpdater {

	/**
	 * @param order 0 to insert, 1 to update, 2 to remove the post
	 * @return true if the post was inserted
	 */
	public static boolean applyState(Post post, int order) {
		Preconditions.checkNotNull(post);
		// A post in REMOVE state is removed whatever order is passed.
		if (post.getState() == Post.State.REMOVE) {
			ItemStore.getInstance().remove(post);
			return false;
		}

		boolean result = false;
		switch (order) {
			case 0:
				long provId = ItemStore.getInstance().insert(post);
				// Only an insert can return true, and only when the store returns an id above 0.
				result = provId > 0;
				break;
			case 1:
				ItemStore.getInstance().update(post);
				break;
			case 2:
				ItemStore.getInstance().remove(post);
				break;
			default:
				// Any order other than 0, 1 or 2 fails here.
				Preconditions.fail("impossible");
		}

		return result;
	}
}
