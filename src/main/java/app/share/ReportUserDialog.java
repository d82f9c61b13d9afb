/*
 * Collects reasons for reporting a user and sends them, with optional free text. The user comes
 * from a JSON string argument and the reason labels from a string array. Tapping a row toggles its
 * 1-based reason id in selectedReasons, and selecting the last reason reveals a text field whose
 * trimmed content a TextWatcher keeps in reasonText. Report sends the ids, in tap order, with that
 * text through ApiFacade.setGroups, then closes the activity and logs the reasons. Cancel only
 * logs and closes.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class ReportUserDialog extends BaseFragment {
    private List<Integer> selectedReasons = new ArrayList<>();
    private EditText reasonInput;
    private View inputLine;
    private String reasonText;
    private ReasonAdapter reasonAdapter;
    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discovery_report_user_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without arguments userId stays 0, and the dialog still builds its views.
        if (getArguments() != null) {
            UserProfile up = (UserProfile) AppContext.fromJson(getArguments().getString("key_obj"));
            userId = up.uuid;
        }
        initViews(view);
    }

    @Override
    public boolean canSlideBack() {
        // Hides the keyboard of the text field before leaving the swipe-back decision to the base
        // class.
        if (reasonInput != null) {
            KeyboardUtil.hide(getContext(), reasonInput);
        }
        return super.canSlideBack();
    }


    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(createReasonAdapter());
        view.findViewById(R.id.cancel).setOnClickListener(v -> onCancelClick(v));
        view.findViewById(R.id.report).setOnClickListener(v -> onReportClick(v));
        inputLine = view.findViewById(R.id.edit_bottom_line);
        reasonInput = view.findViewById(R.id.edit_text);
        reasonInput.addTextChangedListener(textWatcher);
        // The free-text field and its underline start hidden, and toggleReason shows them only
        // while the last reason is selected.
        inputLine.setVisibility(View.GONE);
        reasonInput.setVisibility(View.GONE);
    }

    private void onCancelClick(View v) {
        cancelReport();
    }

    private void onReportClick(View v) {
        submitReport();
    }


    private ReasonAdapter createReasonAdapter() {
        // Row positions follow the order of R.array.report_user_reason, so reordering that array
        // changes the ids that are sent.
        reasonAdapter = new ReasonAdapter(Arrays.asList(getContext().getResources().getStringArray(R.array.report_user_reason)));
        reasonAdapter.setOnItemClickListener((adapter, view, position) -> this.toggleReason(adapter, view, position));
        return reasonAdapter;
    }

    private void toggleReason(BaseRecyclerAdapter adapter, View view, int position) {
        // Ids are 1-based: the third row, at position 2, is reason 3.
        int reason = position + 1;
        if (selectedReasons.contains(reason)) {
            if (position == reasonAdapter.getItems().size() - 1) {
                reasonInput.setVisibility(View.GONE);
                inputLine.setVisibility(View.GONE);
            }
            // Integer.valueOf makes remove match by value. remove(int) would instead drop the
            // element at that index, so reason 3 would remove the fourth selected entry.
            selectedReasons.remove(Integer.valueOf(reason));
        } else {
            if (position == reasonAdapter.getItems().size() - 1) {
                reasonInput.setVisibility(View.VISIBLE);
                inputLine.setVisibility(View.VISIBLE);
            }
            selectedReasons.add(Integer.valueOf(reason));
        }
        ((CheckBox) view.findViewById(R.id.check)).setChecked(selectedReasons.contains(reason));
    }

    private void cancelReport() {
        Tracker.clickVe(PathBuilder.createFrom("/Detail").append("/Report").append("/Cancel").build());
        if (getActivity() != null) {
            if (reasonInput != null) {
                KeyboardUtil.hide(getContext(), reasonInput);
            }
            getActivity().finish();

            // Called after finish() so the screen closes with fade animations.
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void submitReport() {
        // With nothing selected the button does nothing: no request, no close and no toast.
        if (!selectedReasons.isEmpty()) {
            // reasonText stays null until the user types, and in that case it is sent as an empty
            // string.
            if (reasonText == null) {
                reasonText = "";
            }

            // The outcome of the request is ignored. The activity closes and the success toast
            // shows right after the call is made.
            ApiFacade.setGroups(userId, getSelectedReasonIds(), reasonText, new Callback() {
                public void onResult(Object result) {
                }

                public void onError(int count, int total) {
                }
            });
            if (getActivity() != null) {
                if (reasonInput != null) {
                    KeyboardUtil.hide(getContext(), reasonInput);
                }
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                ToastUtils.show(R.string.report_success, 3000);
            }
            reportEvent();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // The text is trimmed on every edit, so leading and trailing spaces never reach
            // setGroups.
            reasonText = s.toString().trim();
        }
    };

    private int[] getSelectedReasonIds() {
        // Copies selectedReasons into a primitive array in tap order, so selecting 3 then 1 yields
        // {3, 1}.
        int[] codes = new int[selectedReasons.size()];
        for (int i = 0; i < selectedReasons.size(); i++) {
            codes[i] = selectedReasons.get(i);
        }
        return codes;
    }

    private void reportEvent() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String reasons = "";
        // Builds a comma-terminated list in tap order, for example "3,1," for reasons 3 then 1.
        for (Integer i : selectedReasons) {
            reasons = reasons + String.valueOf(i) + ",";
        }
        // An empty string leaves the reason key out of the tracker parameters.
        if (!TextUtils.isEmpty(reasons)) {
            params.put("reason", reasons);
        }
        Tracker.clickVe(PathBuilder.createFrom("/Detail").append("/Report").append("/Ok").build(), null, params);
    }

    class ReasonAdapter extends BaseRecyclerAdapter<String, BaseViewHolder> {

        public ReasonAdapter(List<String> data) {
            super(R.layout.discovery_report_item_layout, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            // The label is set on the checkbox itself, so the check view also serves as the row's
            // text.
            holder.setText(R.id.check, item);
        }
    }

}
