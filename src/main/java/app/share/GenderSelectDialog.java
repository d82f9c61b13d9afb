/*
 * Dialog that lets the user pick a gender from two radio buttons, preselected from the current
 * account. Codes are 2 for female and 1 for male; the pick is kept in selectedGender and handed to
 * the listener on OK only if it differs from the account's value, then the dialog closes. Cancel
 * and the back key just close it.
 */
package app.share;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.blizchat.R;

public class GenderSelectDialog extends BaseDialog {
    private RadioGroup genderGroup;
    private RadioButton femaleButton;
    private RadioButton maleButton;

    /**
     * Starts at the account's value, so OK with no change reports nothing; any stored value other
     * than 1 or 2 leaves both buttons unchecked until a pick.
     */
    private int selectedGender;
    private OnGenderSelectedListener listener;
    public GenderSelectDialog(Activity context, OnGenderSelectedListener listener) {
        super(context, R.style.Base_DialogTheme);
        this.listener = listener;
        // Not cancelable, so outside touches and the default back handling do not cancel it;
        // onKeyDown below dismisses on back itself.
        setCancelable(false);
        this.getWindow().setWindowAnimations(R.style.Base_DialogTheme);
    }

    @Override
    protected void initLayout() {
        contentView = View.inflate(getContext(), R.layout.select_gender_layout, null);
        genderGroup = contentView.findViewById(R.id.gender_container);
        femaleButton = contentView.findViewById(R.id.check_female);
        maleButton = contentView.findViewById(R.id.check_male);
        UserProfile user = AccountManager.getInstance().getAccount();
        selectedGender = user.gender;
        if(user.gender == 2){
            femaleButton.setChecked(true);
        }
        else if(user.gender == 1){
            maleButton.setChecked(true);
        }
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.check_female){
                    selectedGender = 2;
                }
                else if(checkedId == R.id.check_male){
                    selectedGender = 1;
                }
            }
        });

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the account value read when the layout was built, not a fresh
                // read.
                if ( user.gender != selectedGender && listener != null) {
                    listener.onGenderSelected(selectedGender);
                }
                dismiss();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
        }
        return false;
    }

    public interface OnGenderSelectedListener {
        void onGenderSelected(int gender);
    }
}
