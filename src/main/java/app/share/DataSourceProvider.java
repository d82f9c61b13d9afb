package app.share;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The data source factory that a player's media sources read through, for a kind of content.
 * The ExoPlayer stand-in (stubs/) opens each item itself through MediaPlayer, which follows the
 * item's uri for every kind, so one factory serves them all and its data sources carry nothing.
 */
final class DataSourceProvider {

    private static final DataSource.Factory FACTORY = new DataSource.Factory() {
        @Override
        public DataSource createDataSource() {
            return new DataSource() {
            };
        }
    };

    private DataSourceProvider() {
    }

    static DataSource.Factory getFactory(PlayerType type, boolean shared, boolean isLive) {
        return FACTORY;
    }
}
