package app.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Contract that PresenterDialogFragment drives: attach with the context and arguments in onCreate,
 * supply the layout, bind the inflated view, then follow start, stop, cancel and dismiss.
 * onBackKey returning true consumes the back press.
 */
public interface DialogPresenter {

    public void onAttach(BaseDialogFragment dialogFragment, Context context, Bundle arguments);

    public int getLayoutId();

    public void onViewCreated(View view);

    public void onStart();

    public void onStop();

    public void onDismiss(DialogInterface dialog);

    public void onCancel(DialogInterface dialog);

    public boolean onBackKey();
}
