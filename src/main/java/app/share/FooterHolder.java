/*
 * Footer holder whose data is an Integer state. bindData casts the data to Integer, so other types
 * throw. bindState passes the state to the base binding and then to setFooterState, reading null
 * as 0.
 */
package app.share;

import android.view.ViewGroup;

public abstract class FooterHolder extends ItemViewHolder {

    @Override
    public void bindData(Object data) {
        bindState((Integer)data);
    }
    public FooterHolder(ViewGroup parent, int layoutRes){
        super(parent, layoutRes);
    }

    public void bindState(Integer state){
        super.bindData(state);
        setFooterState(state == null ? 0 : state);
    }

    public abstract void setFooterState(int state);
}
