/*
 * Fills in display data for one MediaCategory based on its type, then copies its count from the
 * first entry of the same type in metas.
 */
package app.share;

import android.content.Context;

import com.blizchat.R;

import java.util.List;

public class MediaCategoryHelper {

    public static void bindCategory(Context context, MediaCategory category, List<MediaCategory> metas) {
        // Type 1 gets a localized title and types 2 to 6 each get an icon; any other type keeps
        // its current title and icon.
        switch (category.type) {
            case 1:
                category.title = context.getResources().getString(R.string.prof_title_all);
                break;
            case 2:
                category.iconRes = R.drawable.prof_icon_movie;
                break;
            case 3:
                category.iconRes = R.drawable.prof_icon_video;
                break;
            case 4:
                category.iconRes = R.drawable.prof_icon_photo;
                break;
            case 5:
                category.iconRes = R.drawable.prof_icon_music;
                break;
            case 6:
                category.iconRes = R.drawable.prof_icon_file;
                break;
        }

        // A null or empty metas resets count to 0. If metas has entries but none of this type, the
        // existing count is kept.
        if (metas == null || metas.isEmpty()) {
            category.count = 0;
            return;
        }

        for (MediaCategory meta : metas) {
            if (meta.type == category.type) {
                category.count = meta.count;
                // For example, type 3 with metas of types 1, 3, 3 takes the count of the first
                // type-3 entry and ignores the second.
                break;
            }
        }

    }
}
