/*
 * Holds the given SQLiteOpenHelper in a final field readable within the package.
 */
package app.share;

import android.database.sqlite.SQLiteOpenHelper;

class SharezoneDbHolder {

    final SQLiteOpenHelper openHelper;
    
    SharezoneDbHolder(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

}
