/*
 * Generic dialog fragment that forwards its lifecycle to a presenter supplied by a builder. init
 * must run before the fragment is created. onCreate then attaches the presenter to the fragment,
 * context and arguments, and onCreateView inflates the presenter's layout and binds it. Start,
 * stop, cancel, dismiss and the back key are passed on. onStop and onDismiss drop the builder, so
 * a view created again afterwards is inflated but not bound by the presenter.
 */
package app.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class PresenterDialogFragment<F extends DialogBuilderBase<F>, C extends DialogPresenter>
        extends BaseDialogFragment {

    private F builder;
    private C presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without init the presenter is null and attach is skipped.
        if (presenter != null) {
            presenter.onAttach(this, getContext(), getArguments());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from the presenter, so a dialog restored without init is dismissed
        // with no view.
        if (presenter == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(getLayoutId(), container, false);
        if (builder == null || presenter == null) {
            return view;
        }
        presenter.onViewCreated(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (presenter != null) {
            presenter.onStop();
        }
        builder = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (presenter != null) {
            presenter.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (presenter != null) {
            presenter.onDismiss(dialog);
        }
        builder = null;
    }

    @Override
    protected boolean onBackKey(int keyCode, KeyEvent event) {
        // Without a presenter, false is returned and the back key gets the dialog's default
        // handling.
        return presenter != null ? presenter.onBackKey() : false;
    }

    private int getLayoutId() {
        return presenter.getLayoutId();
    }


    public void init(F builder) {
        this.builder = builder;
        // Takes the presenter the builder created, so the builder and the fragment share one
        // presenter instance.
        presenter = (C) this.builder.getPresenter();
    }
}
