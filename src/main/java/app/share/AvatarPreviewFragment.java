/*
 * Shows one avatar image full screen under a translucent title bar. onViewCreated sets up the
 * title bar, whose back button hands off to the activity's back handling. It then looks up the
 * PhotoView and calls popFromStack. That method reads the "key_item" argument, unwraps it through
 * AppContext and passes it to ImageLoadHelper to load into the view.
 */
package app.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.widget.photoview.PhotoView;
import com.meldalia.uikit.fragment.BaseTitleBar;

public class AvatarPreviewFragment extends BaseFragment {
    private BaseTitleBar titleBar;
    private PhotoView photoView;
    private String avatarKey;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.user_avatar_preview, viewGroup, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        setupTitleBar(v);
        setupPhoto(v);
        // Must run after setupPhoto: the image load targets photoView, which is still null before
        // that call.
        popFromStack();
    }

    private void setupTitleBar(View rootView) {
        titleBar = rootView.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder builder = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .showTitle(true)
                .title(getString(R.string.prof_profile_photo))
                .backIcon(R.drawable.titlebar_white)
                .backgroundColor(getResources().getColor(R.color.common_black_transparent_30))
                .titleColor(getResources().getColor(R.color.common_textcolor_ffffff))
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
        titleBar.setConfig(builder.build());
    }

    private void setupPhoto(View rootView) {
        photoView = rootView.findViewById(R.id.photo_view);
    }

    private void popFromStack() {
        // The cast assumes AppContext.unwrap returns a String for this argument.
        avatarKey = (String) AppContext.unwrap(getArguments().getString("key_item"));
        // The 0 passed here sits before the target view and the key; the fallbacks, if any, are
        // chosen inside ImageLoadHelper.
        ImageLoadHelper.loadUrlWithFallbacks(ImageCacheUtil.getRequestManagerFor(this),
                0, photoView, avatarKey);
    }

    @Override
    public String getTitle() {
        return "ChatPreviewDownload";
    }
}
