package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's Format, for running the app under Robolectric: what is known of one
 * track. -1 marks an unknown number, null an unknown text.
 */
public final class Format {

    public final String label;
    public final String language;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;

    public Format(String label, String language, String sampleMimeType, String codecs, int bitrate,
                  int width, int height, int channelCount, int sampleRate) {
        this.label = label;
        this.language = language;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }
}
