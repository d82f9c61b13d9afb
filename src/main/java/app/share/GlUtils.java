package app.share;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;

/**
 * Texture helpers of the camera preview (part of the filter-chain stand-in, see Filter): the
 * camera's external texture and the uploads of theme frames. Each returns a texture name, or -1
 * when GL could not create one.
 */
public class GlUtils {

    /**
     * A new GL_TEXTURE_EXTERNAL_OES texture for a SurfaceTexture, linear and clamped.
     */
    public static int createOesTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        if (textures[0] == 0) {
            return -1;
        }
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        setDefaultParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return textures[0];
    }

    /**
     * Uploads RGBA pixels into the texture named by usedTexId, or into a new texture when it is
     * -1.
     */
    public static int loadTexture(Buffer data, int width, int height, int usedTexId) {
        int textureId = bindOrCreate(usedTexId);
        if (textureId == -1) {
            return -1;
        }
        if (usedTexId == -1) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        }
        return textureId;
    }

    /**
     * Uploads the bitmap into the texture named by usedTexId, or into a new texture when it is -1.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        int textureId = bindOrCreate(usedTexId);
        if (textureId == -1) {
            return -1;
        }
        if (usedTexId == -1) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        return textureId;
    }

    private static int bindOrCreate(int usedTexId) {
        if (usedTexId != -1) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            return usedTexId;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        if (textures[0] == 0) {
            return -1;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        setDefaultParameters(GLES20.GL_TEXTURE_2D);
        return textures[0];
    }

    private static void setDefaultParameters(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
