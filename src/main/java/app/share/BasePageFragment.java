package app.share;

/**
 * A fragment that is the whole page of its activity (such as the session selector of
 * ShareActivity). The activity offers it the back press first.
 */
public abstract class BasePageFragment extends BaseFragment {

    /**
     * True when the page consumed the back press, so the activity must not close; as for
     * CommonActivity, that is when {@link #canSlideBack()} says so.
     */
    public boolean handleBackPressed() {
        return canSlideBack();
    }
}
