/*
 * Resolves the transfer channel setting as one packed int, with the low byte choosing a channel
 * (C1, C2 or S) and the high byte holding a force mode (T1 or stream T1). getChannelType takes a
 * fallback from ConfigStore, lets the PrefStore preference override it, and normalizes the result
 * through mergeChannelType. setChannelType writes the preference back, keeping the high byte from
 * the stored config.
 */
package app.share;

/**
 * 传输通道的配置: 高字节(0xFF00)表示强制通道模式,
 * 低字节(0x00FF)表示默认的传输通道。
 */
public class ChannelTypeConfig {
	private final static int CHANNEL_FORCE_T1 = 0x0100; // (1 << 8)
	private final static int CHANNEL_FORCE_STREAM_T1 = 0x0200;

	public final static int CHANNEL_C1 = 0x01;
	public final static int CHANNEL_C2 = 0x02;
	public final static int CHANNEL_S = 0x04;

	public static int getChannelType() {
		FeatureConfig config = FeatureConfig.get();
		int defaultChannel = config.isDualChannel() ? CHANNEL_C2 : CHANNEL_C1;
		// The config fallback joins the default channel with stream force, so with dual channel on
		// it is 0x0202.
		int defaultChannelType = ConfigStore.getInt(AppContext.get(), "trans_channel_type", defaultChannel | CHANNEL_FORCE_STREAM_T1);

		PrefStore prefStore = new PrefStore(AppContext.get());
		int nChannelType = prefStore.getInt("pref_trans_channel_type", defaultChannelType);
		return mergeChannelType(nChannelType, defaultChannel);
	}

	public static void setChannelType(int nType) {
		// Only the high byte of the stored config is kept, and a zero high byte becomes stream
		// force, so the saved preference always carries a force bit.
		int channelTypePref = ConfigStore.getInt(AppContext.get(), "trans_channel_type", CHANNEL_FORCE_STREAM_T1) & 0xFF00;
		if (channelTypePref == 0) {
			channelTypePref = CHANNEL_FORCE_STREAM_T1;
		}
		PrefStore prefStore = new PrefStore(AppContext.get());
		prefStore.putInt("pref_trans_channel_type", channelTypePref | nType);
	}

	private static int mergeChannelType(int nConfigType, int defaultValue) {
		int transChannelType = nConfigType & 0x00FF;
		// An unknown low byte falls back to the default channel: 0x03 (C1 and C2 both set) is not
		// one of the three values.
		if (transChannelType != CHANNEL_C1 && transChannelType != CHANNEL_C2 && transChannelType != CHANNEL_S) {
			transChannelType = defaultValue;
		}
        int force = nConfigType & 0xFF00;
        // Any other high byte, zero included, becomes stream force; for example 0x0003 with
        // default 0x02 merges to 0x0200 | 0x02 = 0x0202.
        if (force != CHANNEL_FORCE_T1 && force != CHANNEL_FORCE_STREAM_T1) {
            force = CHANNEL_FORCE_STREAM_T1;
        }

		return force | transChannelType;
	}

	public static boolean isChannelOneEnabled(int nConfig) {
		return (nConfig & CHANNEL_C1) != 0;
	}

	public static boolean isChannelTwoEnabled(int nConfig) {
		return (nConfig & CHANNEL_C2) != 0;
	}

	/**
	 * True only for force T1, so a value with stream force (0x0200) gives false.
	 */
	public static boolean isChannelModeEnabled(int nConfig) {
		return (nConfig & CHANNEL_FORCE_T1) != 0;
	}

}
