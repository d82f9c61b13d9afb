/*
 * Shows one image full screen under a translucent black title bar whose back arrow forwards to the
 * activity's back handling. The item to show is not passed in the arguments directly: the
 * arguments carry a string under "key_item", and that string is used to look up a shared object in
 * AppContext, which must be a DisplayTexts. The title bar and photo view are looked up first,
 * because the image load in popFromStack needs photoView to exist. The image loader tries
 * extraText and then secondaryText, with black as the placeholder colour, and uses a request
 * manager tied to this fragment.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.widget.photoview.PhotoView;
import com.meldalia.uikit.fragment.BaseTitleBar;

public class ChatPreviewFragment2 extends BaseFragment {
    private BaseTitleBar titleBar;
    private PhotoView photoView;
    private DisplayTexts mediaItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_screen_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initPhotoView(view);
        // This must run after initPhotoView, since it passes photoView to the loader; a missing
        // "key_item" argument or shared object would make the lookup fail.
        popFromStack();
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder configBuilder = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .fitStatusBar(true)
                .title(getString(R.string.common_content_screenshot))
                .backIcon(R.drawable.titlebar_white)
                .backgroundColor(getResources().getColor(R.color.common_black_transparent_30))
                .titleColor(getResources().getColor(R.color.common_textcolor_ffffff))
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
        titleBar.setConfig(configBuilder.build());
    }

    private void initPhotoView(View view) {
        photoView = view.findViewById(R.id.photo_view);
    }

    private void popFromStack() {
        mediaItem = (DisplayTexts) AppContext.getSharedObject(getArguments().getString("key_item"));
        ImageLoadHelper.loadUrlWithFallbacks(ImageCacheUtil.getRequestManagerFor(this),
                R.color.black,
                photoView,
                mediaItem.extraText,
                mediaItem.secondaryText);
    }

    @Override
    public boolean isLightTheme() {
        // Returning false marks the screen as dark-themed, matching the white back icon and black
        // title bar.
        return false;
    }

    @Override
    public String getTitle() {
        return "ChatPreviewDownload";
    }
}
