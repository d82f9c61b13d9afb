/*
 * Exposes a rectangle of the luminance bytes at the start of a preview frame to ZXing, row by row
 * or as a whole, and renders that rectangle as a grayscale Bitmap. Every read walks the full frame
 * with stride dataWidth, starting at top times dataWidth plus left.
 */
package app.share;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Luminance source over the Y plane of camera preview data, cropped to a
 * rectangle within the full data.
 */
public final class YuvCropSource extends LuminanceSource {

	private final byte[] data;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public YuvCropSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);

		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}

		// Holds the caller's array rather than a copy, so the frame must stay unchanged while it
		// is read.
		this.data = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	/**
	 * 获取数据中的的亮度信息。
	 */
	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		// The caller's row buffer is reused when it is long enough; otherwise a new one is
		// allocated.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Example: top 10, left 20, dataWidth 640 and y 0 give offset 6420.
		int offset = (y + top) * dataWidth + left;
		System.arraycopy(data, offset, row, 0, width);
		return row;
	}

	/**
	 * 获取数据中的的亮度信息。
	 */
	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();
		// 如果要剪切的矩形正好等于原始矩形，则原样赋值即可。
		if (width == dataWidth && height == dataHeight) {
			// Returns the backing array itself, so changes made by the caller reach the frame.
			return data;
		}

		int area = width * height;
		byte[] matrix = new byte[area];
		int inputOffset = top * dataWidth + left;

		// 如果矩形的宽度在原矩形的宽度内则可以通过内存复制一次性复制。
		if (width == dataWidth) {
			// With full-width rows the crop is contiguous, so one copy suffices.
			System.arraycopy(data, inputOffset, matrix, 0, area);
			return matrix;
		}
		// 否则需要通过内存复制一行一行进行复制来剪切。

		byte[] yuv = this.data;
		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
			inputOffset += dataWidth;
		}
		return matrix;
	}

	/**
	 * 将彩色象素变成黑白像素，每个彩色像素为0xff000000 | (b << 16) | (b << 8) | b。
	 * 
	 * @return the bitmap of the image in grayscale
	 */
	public Bitmap renderBitmap() {
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		byte[] yuv = this.data;
		int inputOffset = top * dataWidth + left;

		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				int b = yuv[inputOffset + x] & 0xff;
				// Masking makes the byte unsigned before it is copied to red, green and blue; b
				// 128 gives 0xFF808080.
				pixels[outputOffset + x] = 0xFF000000 | (b << 16) | (b << 8) | b;
			}
			inputOffset += dataWidth;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

}
