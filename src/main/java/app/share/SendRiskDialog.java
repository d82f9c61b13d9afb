/*
 * Shows a dialog listing the risky entries of a selection, with a delete control per row plus
 * cancel and OK buttons, all built in code rather than from a layout. The host supplies entries
 * through setItems and hears removals and confirmation through Listener. The adapter is built from
 * the items list when the view is created.
 */
package app.share;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the risky items of a selection before it is sent. Each row can be taken out of the
 * selection; confirming sends what is selected, and a dialog whose rows are all taken out closes
 * without sending.
 */
public class SendRiskDialog extends CancelableDialogFragment {

    public interface Listener {
        void onItemRemoved(ContentEntry item);

        void onConfirm();
    }

    private Listener listener;
    private final List<ContentEntry> items = new ArrayList<ContentEntry>();
    private RiskTipAdapter adapter;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given entries into the dialog's own list, so call it before the view is created.
     * A null list leaves the dialog empty.
     */
    public void setItems(List<ContentEntry> riskItems) {
        items.clear();
        if (riskItems != null) {
            items.addAll(riskItems);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 density-independent pixels to pixels, e.g. 32 at density 2.0.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(inflater.getContext());
        title.setText(RiskTextResources.getRiskSendTitle(inflater.getContext()));
        root.addView(title);

        ListView list = new ListView(inflater.getContext());
        adapter = new RiskTipAdapter(inflater.getContext(), items);
        adapter.setListener(new RiskTipAdapter.OnDeleteListener() {
            @Override
            public void onDelete(ContentEntry entry) {
                // Once the last row is removed, the dialog dismisses itself without calling
                // onConfirm, so nothing is sent.
                adapter.removeItem(entry);
                if (listener != null) {
                    listener.onItemRemoved(entry);
                }
                if (adapter.getCount() == 0) {
                    dismiss();
                }
            }
        });
        list.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take the space left between the title and the
        // buttons.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(inflater.getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the listener is not told.
                dismiss();
            }
        });
        Button confirm = new Button(inflater.getContext());
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onConfirm runs, and a missing listener makes OK
                // behave like cancel.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        return root;
    }
}
