/*
 * Cell for a CameraItem: it has no views to find, and its only job is to report the bound
 * CameraItem to the inherited listener when tapped.
 */
package app.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class CameraViewHolder extends BaseFooterHolder {

    public CameraViewHolder(ViewGroup parent, RequestManager imageLoader) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.content_holder_camera, parent, false), imageLoader);
    }


    @Override
    public void initViews(View itemView) {

    }

    @Override
    public void bind(ListItem item, int position) {
        // Other item types leave the previous click listener in place.
        if (!(item instanceof CameraItem)) {
            return;
        }
        final CameraItem camera = (CameraItem) item;
        // Set again on every bind so the click carries the item bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraClicked(camera);
            }
        });
    }

    private void onCameraClicked(CameraItem camera) {
        listener.onItemClick(camera);
    }
}
