/*
 * Three single-method callback types: a text message, one media-type item, and completion.
 */
package app.share;

public interface Callbacks2 {
	public interface MessageListener {
		public void onMessage(String message);
	}
	
	public interface ItemListener {
		public void onItem(MediaType type);
	}
	
	public interface DoneListener {
		public void onDone();
	}
}
