/*
 * Supplies, for a given context, the list of analytics channels to use.
 */
package app.share;

import android.content.Context;

import java.util.List;

public interface ChannelProvider {
  List<AnalyticsChannel> getChannels(Context context);
}
