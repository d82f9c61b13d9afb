package app.share;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo item. Width and height come with the item when known; 0 means unknown, and
 * {@link #measureWidth} / {@link #measureHeight} read them from the file.
 */
public class ImageContent extends MediaItem2 {
    private int width;
    private int height;

    public ImageContent(DataBundle data) {
        super(MediaType.PHOTO, data);
    }

    public ImageContent(JSONObject json) throws JSONException {
        super(MediaType.PHOTO, json);
    }

    @Override
    protected void readFromBundle(DataBundle data) {
        super.readFromBundle(data);
        width = data.getInt("width", 0);
        height = data.getInt("height", 0);
    }

    @Override
    protected void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);
        width = json.optInt("width", 0);
        height = json.optInt("height", 0);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        json.put("width", width);
        json.put("height", height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Width of the image file's pixels, 0 when it cannot be decoded; also stored on the item. */
    public static int measureWidth(ImageContent image) {
        decodeBounds(image);
        return image.width;
    }

    /** Height of the image file's pixels, 0 when it cannot be decoded; also stored on the item. */
    public static int measureHeight(ImageContent image) {
        decodeBounds(image);
        return image.height;
    }

    private static void decodeBounds(ImageContent image) {
        String path = image.getFilePath();
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            image.width = options.outWidth;
            image.height = options.outHeight;
        }
    }
}
