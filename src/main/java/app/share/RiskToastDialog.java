/*
 * Translucent dialog that shows a risk warning whose text depends on the configured risk level.
 * Tapping the layout closes it and reports the cancel with the reason out_side.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

public class RiskToastDialog extends CancelableDialogFragment {
    private static int []toastTextIds = new int[] {
            R.string.risk_send_check_toast1,
            R.string.risk_send_check_toast2,};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the no-title translucent style takes
        // effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.risk_toast_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Does nothing when the context is not a BaseActivity3.
     */
    public static void show(Context context) {
        RiskToastDialog dlg = new RiskToastDialog();
        if (context instanceof BaseActivity3) {
            // Shown under the tag risk_toast; the last argument is a page path string passed to
            // showDialog.
            dlg.showDialog(
                    ((BaseActivity3) context).getSupportFragmentManager(),
                    "risk_toast",
                    "/ShareActivity/Select/RiskToastCustomDialog");
        }
    }

    private void initViews(View parent) {
        // A click on the root layout dismisses first, then reports the cancel.
        parent.findViewById(R.id.risk_toast_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                reportCancel("out_side");
            }
        });

        TextView text = (TextView) parent.findViewById(R.id.risk_toast_text);
        int riskLevel = RiskConfig.getRiskLevel();
        // Clamped the same way as the send title: level 3 uses the second text.
        riskLevel = Math.min(riskLevel, toastTextIds.length - 1);
        text.setText(getString(toastTextIds[riskLevel]));
    }

}
