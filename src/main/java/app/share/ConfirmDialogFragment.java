/*
 * Confirm dialog whose builder owns a ConfirmDialogPresenter. create() returns a builder bound to
 * this class. Listener setters go straight to that presenter, and display options are written into
 * the builder's arguments bundle.
 */
package app.share;

public class ConfirmDialogFragment extends PresenterDialogFragment<ConfirmDialogFragment.ConfirmDialogBuilder, ConfirmDialogPresenter> {

    public static ConfirmDialogBuilder create() {
        return new ConfirmDialogBuilder(ConfirmDialogFragment.class);
    }

    public static class ConfirmDialogBuilder extends DialogBuilderBase<ConfirmDialogFragment.ConfirmDialogBuilder> {
        /**
         * Each builder has its own presenter, returned by getPresenter, so the confirm listener
         * set here is the one that receives the button results.
         */
        private ConfirmDialogPresenter presenter = new ConfirmDialogPresenter();

        public ConfirmDialogBuilder(Class<? extends PresenterDialogFragment> dialogCls) {
            super(dialogCls);
        }

        @Override
        public PresenterBase getPresenter() {
            return presenter;
        }

        public ConfirmDialogBuilder setConfirmListener(DialogCallbacks.ConfirmListener l) {
            presenter.setConfirmListener(l);
            return this;
        }

        public ConfirmDialogBuilder setShowCheckbox(boolean isShow) {
            arguments.putBoolean("show_checkbox", isShow);
            return this;
        }

        public ConfirmDialogBuilder setLayout(int layout) {
            arguments.putInt("layout", layout);
            return this;
        }
    }
}
