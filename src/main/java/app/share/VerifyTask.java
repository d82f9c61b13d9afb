/*
 * Transfer item that tracks a verification step: its state starts unset and only SUCC counts as
 * success, alongside flags for auto verification, notification and retry. The setters for state
 * and auto verification return the task for chaining.
 */
package app.share;

public class VerifyTask extends TransferItem {
    private boolean autoVerify;
    private boolean notified;
    private boolean retryable;
    private VerifyState state;

    /**
     * False while the state is still null, as it is before any setState call.
     */
    public boolean isSucceeded() {
        return this.state == VerifyState.SUCC;
    }

    public enum VerifyState {
        WAIT(0),
        VERIFING(1),
        SUCC(2),
        FAILED(3),
        OTHER(4);

        int value;

        VerifyState(int value) {
            this.value = value;
        }
    }

    public VerifyTask setAutoVerify(boolean autoVerify) {
        this.autoVerify = autoVerify;
        return this;
    }

    public VerifyTask setState(VerifyState verifyState) {
        this.state = verifyState;
        return this;
    }

    public VerifyState getState() {
        return this.state;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    protected VerifyTask() {
        super(null, null);
    }
}
