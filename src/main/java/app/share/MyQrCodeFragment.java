/*
 * Shows the signed-in user's QR card: avatar, display name with a gender icon, region text and a
 * QR code for the user's share link. Without an account the hosting activity is closed before any
 * view is set up. The QR image is built off the UI thread by a TaskRunner background task, which
 * fetches or generates an avatar and draws the code; a loading dialog covers the wait and is
 * removed in the task's callback, where the bitmap is shown only if the work succeeded.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.concurrent.ExecutionException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class MyQrCodeFragment extends BaseFragment {


    private BaseTitleBar titleBar;
    private ImageView qrCodeView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView regionView;

    private LoadingDialog loadingDialog;

    /**
     * Read once in onViewCreated; the fill helpers and the background task all use this copy.
     */
    private UserProfile user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_qr_code_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        user = AccountManager.getInstance().getAccount();
        // Stops here so no view code runs without an account.
        if(user == null){
            getActivity().finish();
            return;
        }
        initTitleBar(view);
        initViews(view);

    }


    private void initTitleBar(View root) {
        titleBar = root.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(R.string.prof_profile_my_qr_code))
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .bottomLineVisible(false)
                .titleColor(getResources().getColor(R.color.uikit_white))
                .backgroundColor(getResources().getColor(R.color.common_black_transparent_70))
                .backIcon(R.drawable.common_titlebar_return_bg)
                .build();
        titleBar.setConfig(config);
    }

    private void initViews(View root) {
        qrCodeView = root.findViewById(R.id.qr_code_img);
        avatarView = root.findViewById(R.id.avatar);
        nicknameView = root.findViewById(R.id.nickname);
        regionView = root.findViewById(R.id.region);

        popFromStack();

        loadQrCode();

    }

    /**
     * Fills the quick parts of the card; loadQrCode runs after it for the slow part.
     */
    private void popFromStack() {
        if(user == null){
            return;
        }
        ImageLoadHelper.loadUser(Glide.with(this),user, avatarView);
        nicknameView.setText(DisplayNameHelper.getName(user));
        regionView.setText(getPreviousFragment());
        getLegacyColor();
    }

    /**
     * Builds the region as country, then province after "-", then city after "- ", skipping empty
     * parts: country A, province B, city C gives "A-B- C"; country A and city C alone give "A- C".
     */
    private String getPreviousFragment() {
        Location2 location2 = user.getRegion();
        // No region gives empty text.
        if (location2 == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.isEmpty(location2.country) ? "" : location2.country);
        builder.append(TextUtils.isEmpty(location2.province) ? "" : "-"+location2.province);
        builder.append(TextUtils.isEmpty(location2.city) ? "" : "- "+location2.city);
        return builder.toString();
    }

    private void getLegacyColor() {
        // Gender 2 maps to the female icon and 1 to the male one; any other value leaves
        // drawableId at 0 and no icon is set.
        int drawableId = 0;
        if(user.gender == 2){
            drawableId = R.drawable.gender_female;
        }
        else if(user.gender == 1){
            drawableId = R.drawable.gender_male;
        }
        if(drawableId == 0){
            return;
        }
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
        // here they are its minimum size.
        drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nicknameView.setCompoundDrawables( null, null, drawable, null);
    }

    private void loadQrCode(){
        if(user == null){
            return;
        }
        // The dialog is shown before the task starts, so the callback has one to hide.
        showLoading();
        TaskRunner.BackgroundTask task = new TaskRunner.BackgroundTask() {

            Bitmap qrBitmap;

            @Override
            public void execute() throws InterruptedException, ExecutionException {
                // w, the common_60 size, is the square pixel size asked of Glide for the avatar.
                int w = (int)getResources().getDimension(R.dimen.common_60);
                Bitmap avatar;
                // An empty status means no image to fetch, so an avatar is generated from the
                // display name or id and the uuid; otherwise the status value is loaded as the
                // image, circle-cropped.
                if(TextUtils.isEmpty(DisplayNameHelper.getStatus(MyQrCodeFragment.this.user ))) {
                    avatar = AvatarUtils.createAvatar(DisplayNameHelper.getDisplayOrId(MyQrCodeFragment.this.user ), MyQrCodeFragment.this.user.uuid);
                }
                else {
                    RequestOptions requestOptions = new
                            RequestOptions().priority(Priority.IMMEDIATE).diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CircleCrop());
                    // submit().get() blocks until Glide has the bitmap, which is why it runs
                    // inside the background task; a failed load throws ExecutionException out of
                    // execute.
                    avatar = Glide.with(getContext())
                            .asBitmap()
                            .load(DisplayNameHelper.getStatus(MyQrCodeFragment.this.user ))
                            .apply(requestOptions)
                            .submit(w, w)
                            .get();
                }
                // The share host that LinkOpener routes in the app; the link ends in the account uuid.
                String url = "https://" + getString(R.string.host) + "/u/" + user.uuid;
                // The code is drawn as a common_250 square with the avatar bitmap passed along.
                qrBitmap = QRCodeUtil.createQrCode(url, (int)getResources().getDimension(R.dimen.common_250), (int)getResources().getDimension(R.dimen.common_250), avatar);
            }

            @Override
            public void callback(Exception e) {
                hideLoading() ;
                // A thrown exception or a missing bitmap leaves the QR view empty; the dialog is
                // already hidden either way.
                if(qrBitmap == null || e != null){
                    return ;
                }
                qrCodeView.setImageBitmap(qrBitmap);
            }
        };

        TaskRunner.run(task);
    }

    private void showLoading() {
        // Each call makes a new dialog and replaces the field, so hideLoading reaches only the
        // latest one.
        loadingDialog = new LoadingDialog();
        Bundle data = new Bundle();
        data.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(data);
        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void hideLoading(){
        // A page left before its code is done has taken the dialog with it; one behind the home
        // screen has its state saved.
        if(loadingDialog != null && loadingDialog.isAdded()){
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }
}
