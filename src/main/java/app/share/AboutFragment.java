/*
 * Shows the about screen: the app version, a store entry, an update entry with a badge, and links
 * to the terms, privacy and community pages. onViewCreated sets up the title bar, binds the views
 * and then fills the version text. setupViews must run before getPreviousFragment, because the
 * latter writes into versionText. onResume recolours the update badge each time the screen comes
 * back. Taps on the version text raise a counter that resetHandler clears after two seconds
 * without a further tap, and the third tap inside that window opens the product settings screen.
 */
package app.share;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.others.dev.ProductSettingsActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.meldalia.uikit.widget.CustomTextView;
import com.meldalia.uikit.widget.PreferenceItem;

import java.net.URISyntaxException;

public class AboutFragment extends BaseFragment {
    private CustomTextView versionText;
    private PreferenceItem storeItem;
    private PreferenceItem updateItem;

    private ViewConfigurer badge;

    private View.OnClickListener versionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onVersionClicked();
        }
    };

    /**
     * Counts version taps since the last reset. onVersionClicked raises it and resetHandler clears
     * it, both on the looper of the thread that built this fragment.
     */
    int versionClickCount = 0;

    /**
     * Any message it receives sets the tap count back to 0, whatever its what value.
     * onVersionClicked only ever posts what 0, with a delay.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            versionClickCount = 0;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar(view);
        setupViews(view);
        getPreviousFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        getLegacyColor();
    }

    private void getPreviousFragment() {
        try {
            // Reads this app's own installed versionName, so versionName 3.2.1 shows as "V 3.2.1".
            // If the lookup throws, only the stack trace is printed and the text keeps whatever
            // the layout gave it.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionText.setText("V " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupTitleBar(View view) {
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.notice_title_bar);
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back finishes the whole host activity rather than popping this fragment.
                        getActivity().finish();
                    }
                })
                .title(getResources().getString(R.string.settings_about))
                .build();
        titleBar.setConfig(titleBarConfig);
    }

    private void setupViews(View view) {
        versionText = (CustomTextView) view.findViewById(R.id.about_version);
        versionText.setOnClickListener(versionClickListener);
        storeItem = (PreferenceItem) view.findViewById(R.id.go_to_store);
        // The store item and the update item both run popFromStack, so each opens the app's store
        // listing.
        storeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFromStack();
            }
        });

        ImageView aboutIcon = (ImageView) view.findViewById(R.id.about_icon);
        if (DeviceUtils.isSpecialEdition()) {
            aboutIcon.setImageResource(R.drawable.about_icon);
        } else {
            aboutIcon.setImageResource(R.drawable.about_icon);
        }

        TextView aboutName = (TextView) view.findViewById(R.id.about_name);
        aboutName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        updateItem = (PreferenceItem) view.findViewById(R.id.version_update);
        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFromStack();
            }
        });

        view.findViewById(R.id.terms_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link is an intent URI string. openWebUrl parses it into an intent for the
                // web client action, with the page address in its url string extra.
                openWebUrl("#Intent;action=com.meldalia.action.WEB_CLIENT;S.url=https://www.appsite.example/tos/index.html;end");
            }
        });

        view.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebUrl("#Intent;action=com.meldalia.action.WEB_CLIENT;S.url=https://www.appsite.example/privacy/index.html;end");
            }
        });

        // In the special edition the community guidelines row is hidden, though it still gets the
        // click listener below.
        if (DeviceUtils.isSpecialEdition()) {
            view.findViewById(R.id.community_guidelines).setVisibility(View.GONE);
        }

        view.findViewById(R.id.community_guidelines).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebUrl("#Intent;action=com.meldalia.action.WEB_CLIENT;S.url=https://www.appsite.example/community/index.html;end");
            }
        });
    }

    /**
     * The badge is built once on the update item's right view, and later calls only recolour it.
     * It is white when UpdateManager reports a red tip and 0 otherwise. Nothing happens when getActivity()
     * returns null.
     */
    private void getLegacyColor() {
        if (getActivity() == null) {
            return;
        }
        if (badge == null) {
            badge = new BadgeViewBuilder(getContext()).attachTo(updateItem.getRightView());
            badge.setBackground(getResources().getDrawable(R.drawable.chat_item_bg_unread)).setScale(13f, true).setMargin(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        badge.setColor(UpdateManager.hasRedTip(getActivity()) ? 0xffffffff : 0);
    }

    public void popFromStack() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        // The store id drops the .debug and .wtest markers from the running package name, so
        // com.example.app.debug becomes com.example.app and test builds open the release listing.
        String packageName = getContext().getPackageName()
                .replace(".debug", "")
                .replace(".wtest", "");
        // The market scheme is tried first. If no activity resolves it, the same details page is
        // tried over https. If that has no handler either, a short toast is shown instead. The
        // referrer query carries URL-encoded campaign parameters.
        goToMarket.setData(Uri.parse("market://details?id=" + packageName + "&referrer="
                + "utm_source%3DDemoApp%26utm_medium%3Dstore%26utm_campaign%3Dstore"));
        if (goToMarket.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(goToMarket);
        } else {
            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer="
                    + "utm_source%3DDemoApp%26utm_medium%3Dstore%26utm_campaign%3Dstore"));
            if (goToMarket.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(goToMarket);
            } else {
                Toast.makeText(getContext(), "您没安装应用市场，连浏览器也没有", Toast.LENGTH_SHORT).show();
            }
        }

        // Runs whether or not a store activity was found. It sets a preference flag keyed by the
        // string form of StringUtils.getVersionCode, then logs a click on the update path.
        AppPrefs.setFlag(String.valueOf(StringUtils.getVersionCode(getContext())), true);
        Tracker.clickVe(PathBuilder.createFrom("/Setting").append("/Update").append("/0").build());
    }

    private void openWebUrl(String webIntentUri) {
        try {
            // parseUri with flags 0 reads the #Intent;...;end form. setPackage limits resolution
            // to this app, and FLAG_ACTIVITY_NEW_TASK is added before starting. A malformed string
            // is only logged.
            Intent intent = Intent.parseUri(webIntentUri, 0);
            intent.setPackage(getActivity().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (URISyntaxException e) {
            Logger.debug("AboutActivity", "execute event execption: " + e.toString());
        }
    }

    // Three taps on the version, each within two seconds of the last, open the product settings.
    private void onVersionClicked() {
        versionClickCount++;
        if (versionClickCount >= 3) {
            versionClickCount = 0;
            // The count is cleared before opening, so a further tap starts a fresh count of three.
            openProductSettings();
        } else {
            // Each tap below the third queues its own reset 2000 ms later, and a reset queued by
            // an earlier tap is removed first.
            resetHandler.removeMessages(0);
            resetHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private void openProductSettings() {
        // Uses the host activity as context and to start the screen, so a host activity is needed
        // when the third tap arrives.
        Intent intent = new Intent(getActivity(), ProductSettingsActivity.class);
        getActivity().startActivity(intent);
    }
}
