/*
 * Groups the callback through which a transfer reports start, progress, pause, resume, success and
 * failure, each keyed by an Object.
 */
package app.share;

public interface Callbacks {
	public interface Callback {
		public void onStart(Object k);

		public void onProgress(Object k, long progress);

		public void onPause(Object k);

		public void onResume(Object k);
        
        public void onSuccess(Object k);
        
        public void onFailure(Object k);
        
	}
}
