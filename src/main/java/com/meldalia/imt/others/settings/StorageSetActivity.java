package com.meldalia.imt.others.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.share.AccountManager;
import app.share.AppContext;
import app.share.BaseDialogActivity;
import app.share.SettingsStore;
import app.share.StorageUtils;
import app.share.UserPrefs;

import com.blizchat.R;
import com.meldalia.imt.others.storage.SetStorageItemView;

/**
 * Dialog that lets the signed-in user pick the storage volume the app keeps its files on. OK
 * saves the chosen volume's data folder as the user's "storage_path_setting" (read back by
 * AppStateProviderImpl) and answers RESULT_OK, so the caller refreshes AppState; cancel leaves
 * everything as it was.
 */
public class StorageSetActivity extends BaseDialogActivity {

    private final List<StorageUtils.FileFilter> volumes = new ArrayList<>();
    private final List<SetStorageItemView> rows = new ArrayList<>();
    private int selected = -1;
    private int initial = -1;

    @Override
    protected int getTitleRes() {
        return R.string.settings_date_storage;
    }

    @Override
    protected void onInitContent() {
        volumes.addAll(StorageUtils.getVolumes(this));
        String current = UserPrefs.getStoragePath(String.valueOf(AccountManager.getInstance().getUid()));
        // Without a saved choice the app uses its folder on the first volume.
        initial = volumes.isEmpty() ? -1 : 0;
        for (int i = 0; i < volumes.size(); i++) {
            if (current != null && current.startsWith(volumes.get(i).root.getAbsolutePath())) {
                initial = i;
            }
        }
        selected = initial;

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < volumes.size(); i++) {
            final int index = i;
            SetStorageItemView row = new SetStorageItemView(this);
            row.setItemText(volumes.get(i).root.getAbsolutePath());
            row.setItemDividerVisible(i < volumes.size() - 1);
            row.setOnClickListener(v -> select(index));
            rows.add(row);
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The list goes right under the title of the dialog layout.
        View title = findViewById(R.id.title_text);
        ViewGroup parent = (ViewGroup) title.getParent();
        parent.addView(list, parent.indexOfChild(title) + 1);
        select(selected);
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setItemSelected(i == index);
        }
    }

    @Override
    protected void onOkClicked() {
        if (selected >= 0 && selected != initial) {
            File dataDir = volumes.get(selected).dataDir;
            new SettingsStore(AppContext.get(), String.valueOf(AccountManager.getInstance().getUid()))
                    .setString("storage_path_setting", dataDir.getAbsolutePath());
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCancelClicked() {
        finish();
    }
}
