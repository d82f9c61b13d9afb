/*
 * Fluent builder base whose self-type F makes every setter return the concrete subclass, so chains
 * keep the subclass-only methods. Texts are only stored in the bundle until show. Listeners go
 * straight to getPresenter(), so the subclass must return the same presenter instance each time
 * for them to take effect. Cancelability is held in a field and applied to the dialog after init.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Builder of a PresenterDialogFragment: texts go into the arguments bundle that the presenter
 * reads in onAttach, listeners go onto the subclass's presenter, and show creates the dialog
 * class, hands it this builder and shows it on the activity's fragment manager.
 */
public abstract class DialogBuilderBase<F extends DialogBuilderBase<F>> {
    protected final Bundle arguments = new Bundle();
    /**
     * newInstance needs an accessible no-argument constructor; without one, show throws
     * IllegalStateException.
     */
    private final Class<? extends PresenterDialogFragment> dialogCls;
    /**
     * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called.
     */
    private boolean cancelable = true;

    public DialogBuilderBase(Class<? extends PresenterDialogFragment> dialogCls) {
        this.dialogCls = dialogCls;
    }

    public abstract PresenterBase getPresenter();

    @SuppressWarnings("unchecked")
    private F self() {
        // Unchecked, but it holds as long as each subclass declares itself as F.
        return (F) this;
    }

    public F setTitle(String title) {
        // The keys written here must match the ones DialogArgs.fromBundle reads.
        arguments.putString("title", title);
        return self();
    }

    public F setMessage(String message) {
        arguments.putString("msg", message);
        return self();
    }

    public F setContent(String message) {
        return setMessage(message);
    }

    public F setOkButton(String text) {
        arguments.putString("ok_button", text);
        return self();
    }

    public F setPositiveText(String text) {
        return setOkButton(text);
    }

    public F setCancelButton(String text) {
        arguments.putString("cancel_button", text);
        return self();
    }

    public F setNegativeText(String text) {
        return setCancelButton(text);
    }

    public F setOkListener(DialogCallbacks.ActionListener listener) {
        getPresenter().setOkListener(listener);
        return self();
    }

    public F setOnOkListener(DialogCallbacks.ActionListener listener) {
        return setOkListener(listener);
    }

    public F setActionListener(DialogCallbacks.ActionListener listener) {
        return setOkListener(listener);
    }

    /**
     * Called on the cancel button and when the dialog is cancelled.
     */
    public F setOnCancelListener(DialogCallbacks.DismissListener listener) {
        getPresenter().setCancelListener(listener);
        return self();
    }

    public F setCancelListener(DialogCallbacks.DismissListener listener) {
        return setOnCancelListener(listener);
    }

    public F setDismissListener(DialogCallbacks.DismissListener listener) {
        getPresenter().setDismissListener(listener);
        return self();
    }

    public F setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    public F setCouldCancel(boolean cancelable) {
        return setCancelable(cancelable);
    }

    public PresenterDialogFragment show(Context context) {
        return show(context, null);
    }

    public PresenterDialogFragment show(Context context, String tag) {
        return show(context, tag, null);
    }

    /**
     * pageId names the page that opens the dialog; it goes into the arguments as "portal".
     */
    @SuppressWarnings("unchecked")
    public PresenterDialogFragment show(Context context, String tag, String pageId) {
        // A null pageId leaves any earlier "portal" value in place; calling show twice reuses the
        // same bundle.
        if (pageId != null) {
            arguments.putString("portal", pageId);
        }
        PresenterDialogFragment<F, ?> dialog;
        try {
            dialog = dialogCls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + dialogCls.getName(), e);
        }
        // Arguments are set before init and show, so the fragment already has them when its
        // presenter reads them.
        dialog.setArguments(arguments);
        dialog.init(self());
        dialog.setCancelable(cancelable);
        // The context must be a FragmentActivity; any other context fails here with
        // ClassCastException.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), tag);
        return dialog;
    }
}
