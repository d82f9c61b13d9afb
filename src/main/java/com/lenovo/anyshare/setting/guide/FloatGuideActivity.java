/*
 * Shows a full-screen guide chosen by the integer "type" intent extra. It fills the title,
 * content, logo and an optional Lottie animation from the GuideInfo that GuideFactory returns. The
 * guide closes when the root view is tapped, when no guide matches the type, or when the animation
 * ends.
 */
package com.lenovo.anyshare.setting.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.BaseActivity3;
import app.share.GuideFactory;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;

public class FloatGuideActivity extends BaseActivity3 {

    private TextView titleView;
    private TextView contentView;
    private ImageView logoView;
    private View bottomView;
    private LottieAnimationView animView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_permission_guide_view);
        initViews();
    }

    private void initViews() {
        // Tapping anywhere on the root closes the guide, even while the animation is still
        // playing.
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        logoView = findViewById(R.id.logo);
        bottomView = findViewById(R.id.bottom_view);
        // animator
        animView = findViewById(R.id.anim_view);

        // Stays hidden until startAnimation makes it visible.
        bottomView.setVisibility(View.GONE);

        showGuide();
    }

    private void showGuide() {
        // A missing "type" extra reads as -1 and is passed to GuideFactory.getGuide unchanged. A
        // null result closes the activity before any view is filled.
        GuideFactory.GuideInfo guide = GuideFactory.getGuide(getIntent().getIntExtra("type", -1));
        if (null == guide) {
            finish();
            return;
        }

        // -1 marks an absent resource; the title and content views then keep what the layout gives
        // them.
        if (guide.getTitleRes() != -1) {
            // title
            titleView.setText(getResources().getString(guide.getTitleRes()));
        }
        if (guide.getContentRes() != -1) {
            // content
            contentView.setText(getResources().getString(guide.getContentRes()));
        }
        if (guide.getIconRes() != -1) {
            // logo
            logoView.setBackgroundResource(guide.getIconRes());
        } else {
            logoView.setVisibility(View.GONE);
        }

        // The Lottie JSON path and its image folder are both required. If either is empty, the
        // field is cleared so startAnimation plays nothing.
        if ((!TextUtils.isEmpty(guide.getDataPath()))
                && (!TextUtils.isEmpty(guide.getImagesPath()))) {
            animView.setAnimation(guide.getDataPath());
            animView.setImageAssetsFolder(guide.getImagesPath());
            animView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finish();
                }
            });
        } else {
            animView = null;
        }
        startAnimation();

    }

    private void startAnimation() {
        bottomView.setVisibility(View.VISIBLE);
        if (null != animView) {
            if (!animView.isAnimating()) {
                animView.playAnimation();
            }
        }
    }
}
