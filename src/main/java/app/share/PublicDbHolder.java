/*
 * Public class whose package-private constructor stores the given SQLiteOpenHelper.
 */
package app.share;

import android.database.sqlite.SQLiteOpenHelper;

public class PublicDbHolder {

    final SQLiteOpenHelper openHelper;

    PublicDbHolder(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

}
