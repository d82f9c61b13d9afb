package app.share;

/**
 * Kinds of shared applications.
 */
public final class AppKind {
    private AppKind() {
    }

    /** Whether a shared package is a game or another application. */
    public enum Category {
        APP, GAME
    }
}
