/*
 * Holds the SQLiteOpenHelper passed in, in a package-visible final field.
 */
package app.share;

import android.database.sqlite.SQLiteOpenHelper;

class ChannelDbHolder {

    final SQLiteOpenHelper openHelper;

    ChannelDbHolder(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }
}
