package app.share;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the SQLiteOpenHelper given at construction as a package-visible field.
 */
class OnlineDbHolder {

    final SQLiteOpenHelper openHelper;

    OnlineDbHolder(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }
}
