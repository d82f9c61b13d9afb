/*
 * Grid cell holder that adds the risk marker view used by AppGridAdapter.
 */
package app.share;

import android.view.View;

public class AppGridHolder extends ContentItemHolder {
    public View riskView;
}
