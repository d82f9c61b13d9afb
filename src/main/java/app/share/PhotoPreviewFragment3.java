/*
 * Displays one image in a PhotoView and serves as the page fragment created by
 * PreviewPagerAdapter2. onViewCreated first looks up the PhotoView, then decodes the image path
 * from the "key_item" argument and loads it; the load needs photoView set, so initView must run
 * first.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.widget.photoview.PhotoView;

public class PhotoPreviewFragment3 extends BaseFragment {
    private String path;
    private PhotoView photoView;

    @Override
    public String getTitle() {
        return "ChatPreviewDownload";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_preview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        popFromStack();
    }

    private void initView(View rootView) {
        this.photoView = (PhotoView) rootView.findViewById(R.id.photo_view);
    }

    private void popFromStack() {
        Bundle arguments = getArguments();
        // The argument holds the JSON written by PreviewPagerAdapter2.getItem; restoreObject turns
        // it back and the result is cast to String.
        this.path = (String) AppContext.restoreObject(arguments.getString("key_item"));
        // An empty array is passed as the fallback list.
        ImageLoadHelper.loadUrlWithFallbacks(ImageCacheUtil.getRequestManagerFor(this), 0, this.photoView, this.path, new String[0]);
    }
}
