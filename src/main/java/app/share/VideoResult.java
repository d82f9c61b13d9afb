package app.share;

/**
 * A title in a topic tab: its id, name, the first person credited, release date, poster, score,
 * vote count and IMDb id, as the server sent them.
 */
public class VideoResult {
    private final long id;
    private final String title;
    private final String cover;
    private final String releaseDate;
    private final String posterUrl;
    private final double score;
    private final long voteCount;
    private final String imdbId;

    public VideoResult(long id, String title, String cover, String releaseDate, String posterUrl,
                       double score, long voteCount, String imdbId) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.releaseDate = releaseDate;
        this.posterUrl = posterUrl;
        this.score = score;
        this.voteCount = voteCount;
        this.imdbId = imdbId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public double getScore() {
        return score;
    }
}
