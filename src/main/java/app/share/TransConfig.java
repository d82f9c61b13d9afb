package app.share;

/**
 * How a transfer connects, as the A/B groups of TransAbTest decide it: the primary link (system
 * Wi-Fi or another way) and the secondary one (system discovery or another way).
 */
public interface TransConfig {

    boolean isFullyEnabled();

    boolean isPrimaryBlocked();

    boolean isPrimaryUsingSystem();

    boolean isPrimaryUsingOther();

    boolean isSecondaryUsingOther();

    boolean isSecondaryUsingSystem();

    boolean isExperimental();
}
