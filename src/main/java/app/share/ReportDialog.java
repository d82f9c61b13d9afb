/*
 * Shows a bottom, full-window dialog where the user ticks reasons for reporting one target id and
 * then submits or cancels. The target id travels in the arguments bundle so onCreate can restore
 * it after recreation, and onViewCreated closes the dialog at once when no positive id is present.
 * Taps on the reason list toggle one-based ids in selectedReasons, which submitReport turns into
 * an int array for ApiFacade.setTags before confirming, dismissing and showing a toast.
 */
package app.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportDialog extends BaseDialogFragment2 {

    private ReasonAdapter adapter;

    private List<Integer> selectedReasons = new ArrayList<Integer>();

    private long targetId;

    /**
     * The framework needs this to recreate the fragment, and the id then comes from the arguments.
     */
    public ReportDialog() {
    }

    public ReportDialog(long targetId) {
        this.targetId = targetId;
        Bundle args = new Bundle();
        // Saving the id in the arguments, not just the field, keeps it across recreation through
        // the no-argument constructor.
        args.putLong("targetId", targetId);
        setArguments(args);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments targetId stays 0, which onViewCreated treats as invalid.
        if (getArguments() != null)
            targetId = getArguments().getLong("targetId");
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.discovery_report_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Stops here, before any views are bound, when the id is 0 or negative.
        if (targetId <= 0) {
            dismiss();
            return;
        }
        bindViews(view);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    protected void bindViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(createAdapter());
        TextView textView = (TextView) view.findViewById(R.id.desc);
        LinkTextHelper.setReportLink(getContext(), textView);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        view.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
    }

    private ReasonAdapter createAdapter() {
        // The row order of this string array fixes each reason's id, with the first row being id
        // 1.
        String[] reportReason = getContext().getResources().getStringArray(R.array.report_reason);
        adapter = new ReasonAdapter(Arrays.asList(reportReason));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // reason ids are one-based
                int reasonId = position + 1;
                if (selectedReasons.contains(reasonId)) {
                    // Integer.valueOf makes this remove by value, since remove(int) would remove
                    // by index. For example, tapping the third row adds 3 and tapping it again
                    // removes 3.
                    selectedReasons.remove(Integer.valueOf(reasonId));
                } else {
                    selectedReasons.add(reasonId);
                }
                ((CheckBox) view.findViewById(R.id.check)).setChecked(selectedReasons.contains(reasonId));
            }
        });
        return adapter;
    }

    private void closeDialog() {
        // notifyCancelled runs before dismiss() only on the cancel path. submitReport calls
        // confirm() instead.
        notifyCancelled();
        dismiss();
    }

    private void submitReport() {
        // With nothing ticked the tap is ignored and the dialog stays open.
        if (selectedReasons.isEmpty()) {
            return;
        }
        ApiFacade.setTags(targetId, getSelectedReasonIds(), null);
        // Calls confirm before dismiss, the same order the cancel path uses for notifyCancelled.
        confirm();
        dismiss();
        ToastUtils.show(R.string.report_success, 3000);
    }

    private int[] getSelectedReasonIds() {
        // Ids keep their tick order, so ticking rows 3 then 1 gives [3, 1].
        int[] reasonIds = new int[selectedReasons.size()];
        for (int i = 0; i < selectedReasons.size(); i++) {
            reasonIds[i] = selectedReasons.get(i);
        }
        return reasonIds;
    }

    class ReasonAdapter extends BaseRecyclerAdapter<String, BaseViewHolder> {

        public ReasonAdapter(List<String> data) {
            super(R.layout.discovery_report_item_layout, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            // Each reason string becomes the label of the row's check view.
            holder.setText(R.id.check, item);
        }
    }
}
