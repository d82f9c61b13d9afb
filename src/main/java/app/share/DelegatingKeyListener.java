/*
 * Wraps another KeyListener and forwards every call to it unchanged, except key-down, where
 * DeleteHelper.handleDelete gets the first chance to consume the event.
 */
package app.share;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

final class DelegatingKeyListener implements KeyListener {
    private final KeyListener delegate;

    DelegatingKeyListener(KeyListener keyListener) {
        this.delegate = keyListener;
    }

    @Override
    public int getInputType() {
        return this.delegate.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent event)
    {
        // Short-circuit: when handleDelete returns true the delegate never sees this key-down, so
        // its own handling does not also run.
        return (DeleteHelper.handleDelete(editable, keyCode, event)) || (this.delegate.onKeyDown(view, editable, keyCode, event));
    }

    @Override
    public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent event)
    {
        return this.delegate.onKeyUp(view, editable, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable editable, KeyEvent event)
    {
        return this.delegate.onKeyOther(view, editable, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable editable, int states)
    {
        this.delegate.clearMetaKeyState(view, editable, states);
    }
}
