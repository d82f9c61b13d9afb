package com.lenovo.anyshare.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

/**
 * One image slot of the feedback form. An empty slot shows "+"; a tap on it asks the listener for
 * an image. A slot with an image shows it with a delete mark; the listener hears when an image is
 * added and when it is deleted.
 */
public class ImageAttachLayout extends FrameLayout {

    public interface OnOperateClickListener {
        void onImageAdded();

        void onImageDeleted();

        /**
         * The empty slot was tapped.
         */
        void onClick(ImageAttachLayout v);
    }

    private final ImageView imageView;
    private final TextView addView;
    private final TextView deleteView;
    private Bitmap image;
    private OnOperateClickListener listener;

    public ImageAttachLayout(Context context) {
        this(context, null);
    }

    public ImageAttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(size, size));

        addView = new TextView(context);
        addView.setText("+");
        addView.setGravity(Gravity.CENTER);
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        addView(addView, new LayoutParams(size, size));

        deleteView = new TextView(context);
        deleteView.setText("\u00D7");
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        deleteView.setVisibility(GONE);
        addView(deleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setOnClickListener(v -> {
            if (!hasImage() && listener != null) {
                listener.onClick(ImageAttachLayout.this);
            }
        });
        deleteView.setOnClickListener(v -> {
            setImage(null);
            if (listener != null) {
                listener.onImageDeleted();
            }
        });
    }

    public void setOnOperateClickListener(OnOperateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the slot; the listener hears that an image was added.
     */
    public void setImageBitmap(Bitmap bitmap) {
        setImage(bitmap);
        if (bitmap != null && listener != null) {
            listener.onImageAdded();
        }
    }

    public boolean hasImage() {
        return image != null;
    }

    /**
     * The image as JPEG, or null for an empty slot.
     */
    public byte[] getImageBytes() {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void setImage(Bitmap bitmap) {
        image = bitmap;
        imageView.setImageBitmap(bitmap);
        addView.setVisibility(bitmap == null ? VISIBLE : GONE);
        deleteView.setVisibility(bitmap == null ? GONE : VISIBLE);
    }
}
