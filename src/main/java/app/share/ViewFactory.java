/*
 * Creates a view for a given context on demand, letting containers such as BottomListDialog build
 * rows from item descriptions.
 */
package app.share;

import android.content.Context;
import android.view.View;

public interface ViewFactory {

    View createView(Context context);

}
