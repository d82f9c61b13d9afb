/*
 * Declares the listener told when the gift box is cleared or loses an entry.
 */
package app.share;

public interface GiftBoxWindowHost {

	public static interface Listener {
		void onCleared();

		void onItemRemoved(ContentEntry item);
	}
}
