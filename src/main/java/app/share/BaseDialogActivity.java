/*
 * Base for activities drawn as a dialog: onCreate fixes the orientation, drops the title bar,
 * inflates the shared dialog container and sets its title from getTitleRes. It then calls
 * onInitContent so a subclass can fill the body, and only afterwards wires the OK and cancel
 * buttons to the onOkClicked and onCancelClicked hooks.
 */
package app.share;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.blizchat.R;

public class BaseDialogActivity extends BaseEventActivity {

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition right after finish swaps the default exit animation for the
        // dialog animations in every subclass.
        overridePendingTransition(R.anim.common_dialog_stable, R.anim.common_dialog_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tablets may rotate with the sensor; every other device type is locked to portrait.
        StringUtils.setOrientation(this, StringUtils.getDeviceType(this) == StringUtils.DeviceType.DEVICE_PAD ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must run before setContentView; Android throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_container_dialog_layout);

        int titleRes = getTitleRes();
        ((TextView) findViewById(R.id.title_text)).setText(titleRes);

        onInitContent();

        bindButtons();
    }

    private void bindButtons() {
        findViewById(R.id.quit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        findViewById(R.id.quit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
    }

    @Override
    public void onDialogShown() {
    }


    protected void onCancelClicked() {
    }

    @Override
    public boolean shouldCloseOnBack() {
        return true;
    }

    protected void onOkClicked() {
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.transparent;
    }

    protected void onInitContent() {
    }

    protected int getTitleRes() {
        return -1;
    }

}
