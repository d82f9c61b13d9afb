package app.share;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/**
 * The pages of one multi-page screen: which BasePage class its host shows for each PageAction.
 * Every page of the screen is given the same config.
 */
public class PageConfig {

    private final Map<PageAction, Class<? extends BasePage>> pages =
            new EnumMap<PageAction, Class<? extends BasePage>>(PageAction.class);

    public PageConfig addPage(PageAction action, Class<? extends BasePage> pageClass) {
        pages.put(action, pageClass);
        return this;
    }

    /**
     * A new page for action through its (BaseActivity3, PageConfig, PageAction, Bundle)
     * constructor, or null when this screen has no page for it.
     */
    BasePage createPage(BaseActivity3 activity, PageAction action, PageAction srcAction, Bundle bundle) {
        Class<? extends BasePage> pageClass = pages.get(action);
        if (pageClass == null) {
            return null;
        }
        try {
            return pageClass.getConstructor(BaseActivity3.class, PageConfig.class, PageAction.class, Bundle.class)
                    .newInstance(activity, this, srcAction, bundle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create page " + pageClass.getName(), e);
        }
    }
}
