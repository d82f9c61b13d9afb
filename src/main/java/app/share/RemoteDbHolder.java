/*
 * Stores the SQLiteOpenHelper handed to its constructor in a final field.
 */
package app.share;

import android.database.sqlite.SQLiteOpenHelper;

class RemoteDbHolder {

    final SQLiteOpenHelper openHelper;

    RemoteDbHolder(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }
}
