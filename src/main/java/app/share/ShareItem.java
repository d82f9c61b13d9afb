package app.share;

/**
 * A row of the transfer list that belongs to a share (a transferred item). A received app is
 * verified before it is offered for install; VerifyState is where that stands.
 */
public interface ShareItem {

    enum VerifyState {
        OTHER, WAIT
    }
}
