package app.share;

public interface ContentLoadListener {

    /**
     * The outer interface declares no members and only holds this callback.
     */
    public interface Callback {
        void onCleared();

        void onResult(ContentEntry entry);
    }

}
