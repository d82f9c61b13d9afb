/*
 * Base provider that keeps the content source given at construction for subclasses.
 */
package app.share;

import android.content.Context;

public abstract class SourceBackedProvider extends ContentProvider {

	protected ContentSource source;
	
	public SourceBackedProvider(Context context, ContentSource source) {
		super(context);
		this.source = source;
	}
}
