/*
 * Shows a horizontal strip of screenshots for one file, hidden until results arrive. setInfo
 * records the file, empties the adapter and requests the screenshot list by md5 and length. The
 * reply is posted to the UI thread, where it shows the strip with the items, or hides it when the
 * list is empty or the request fails. Tapping a screenshot opens ScreenShotFragment with the
 * tapped index and the whole list serialized.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;

import java.util.List;

public class ScreenShotView extends FrameLayout {

    private RecyclerView recyclerView;
    private FileEntry fileInfo;
    private ScreenShotAdapter adapter;

    public ScreenShotView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        // Starts hidden and becomes visible only when a non-empty screenshot list arrives.
        setVisibility(View.GONE);
        View.inflate(getContext(), R.layout.tansfer_detail_screen_shot_layout, this);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScreenShotAdapter(ImageLoader2.with(this), itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    public void setInfo(FileEntry entry) {
        this.fileInfo = entry;
        adapter.clearItems();
        getScreenShotFromRemote();
    }

    private void getScreenShotFromRemote() {
        if(fileInfo == null) {
            return;
        }
        // Captured so that a reply for an earlier file is dropped once setInfo has moved fileInfo
        // to another entry; the check below is a reference comparison.
        final FileEntry requested = fileInfo;
        ApiFacade.loadRegions(fileInfo.getMd5(), fileInfo.getLength(), new Callback<List<DisplayTexts>>() {
            @Override
            public void onResult(List<DisplayTexts> items) {
                TaskRunner.postOnUi(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception e) {
                        if(requested != fileInfo) {
                            return;
                        }
                        if(items.isEmpty()) {
                            setVisibility(View.GONE);
                        } else {
                            setVisibility(View.VISIBLE);
                            adapter.setData(items);
                        }
                    }
                });
            }

            @Override
            public void onError(int finished, int total) {
                TaskRunner.postOnUi(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception e) {
                        // A failed request hides the strip only while it still belongs to the
                        // current file.
                        if(requested == fileInfo) {
                            setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private ItemListener itemClickListener = new ItemListener(){
        @Override
        public void onItemClick(Object item) {
            List items = adapter.getItems();
            // Ignores taps for items that are not in the adapter's current list, so indexOf below
            // never returns -1.
            if(items == null || !items.contains(item)) {
                return;
            }
            ScreenShotFragment fragment = new ScreenShotFragment();
            Bundle args = new Bundle();
            // Gives the position of the tapped item within the same list that is serialized on the
            // next line.
            args.putInt("key_index", items.indexOf(item));
            args.putString("key_obj", AppContext.serialize(items));
            fragment.setArguments(args);
            CommonActivity.startWithFragment(getContext(), fragment);
        }
    };
}
