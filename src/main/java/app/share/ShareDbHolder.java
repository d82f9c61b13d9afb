/*
 * Wraps one SQLiteOpenHelper, set once by the constructor and never reassigned.
 */
package app.share;

import android.database.sqlite.SQLiteOpenHelper;

class ShareDbHolder {

    final SQLiteOpenHelper openHelper;

    ShareDbHolder(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }
}
