/*
 * Picks a transfer configuration from a fixed type and exposes it as a TransConfig. The type is
 * cached in a static field, set to DA on first use and cleared by reset. getConfig builds a new
 * TransConfigImpl from the type's primary and secondary groups on every call. Several answers
 * depend on live Wi-Fi readiness or discoverability from NetworkPermissionHelper, so one config
 * can give different answers over time.
 */
package app.share;

public class TransAbTest {
    /**
     * Null until first read and again after reset. Access is not synchronized.
     */
    private static TransType transType;

    public static class TransConfigImpl implements TransConfig {
        private PrimaryGroup primary;
        private SecondaryGroup secondary;
        public TransConfigImpl(PrimaryGroup primary,  SecondaryGroup secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }

        @Override
        public boolean isFullyEnabled() {
            // Only the O/O pairing counts as fully enabled, so DA never does.
            return primary == PrimaryGroup.O && secondary == SecondaryGroup.O;
        }

        @Override
        public boolean isPrimaryBlocked() {
            switch (primary) {
                case D:
                    return false;
                case O:
                    return false;
                default:
                    return true;
            }
        }

        @Override
        public boolean isPrimaryUsingSystem() {
            // For group D the answer follows current Wi-Fi readiness, while group O always reports
            // the system path.
            switch (primary) {
                case D:
                    return NetworkPermissionHelper.isWifiReady();
                case O:
                    return true;
                default:
                    return true;
            }
        }

        @Override
        public boolean isPrimaryUsingOther() {
            // For both D and O this is the negation of isPrimaryUsingSystem, so exactly one of the
            // pair is true.
            switch (primary) {
                case D:
                    return !NetworkPermissionHelper.isWifiReady();
                case O:
                    return false;
                default:
                    return !NetworkPermissionHelper.isWifiReady();
            }
        }

        @Override
        public boolean isSecondaryUsingOther() {
            // Same pattern for the secondary group: A follows discoverability, and for both A and
            // O this negates isSecondaryUsingSystem.
            switch (secondary) {
                case A:
                    return !NetworkPermissionHelper.isDiscoverable();
                case O:
                    return false;
                default:
                    return !NetworkPermissionHelper.isDiscoverable();
            }
        }

        @Override
        public boolean isSecondaryUsingSystem() {
            switch (secondary) {
                case A:
                    return NetworkPermissionHelper.isDiscoverable();
                case O:
                    return true;
                default:
                    return NetworkPermissionHelper.isDiscoverable();
            }
        }

        @Override
        public boolean isExperimental() {
            return false;
        }
    }


    public static TransConfig getConfig() {
        TransType type = currentType();
        Logger.debug("TransABTest", "get trans type : " + type);

        return new TransConfigImpl(type.getPrimary(), type.getSecondary());
    }

    public static void reset() {
        transType = null;
    }

    private static TransType currentType() {
        ensureType();
        return transType;
    }

    private static void ensureType() {
        if (transType != null) {
            return;
        }

        // The lazy choice is always DA, so O is never selected here.
        transType = TransType.DA;
    }

    public  enum PrimaryGroup {
        D,
        O
    }

    public enum SecondaryGroup {
        A,
        O
    }

    enum TransType {
        DA(PrimaryGroup.D, SecondaryGroup.A),
        O(PrimaryGroup.O, SecondaryGroup.O);
        private PrimaryGroup primaryType;
        private SecondaryGroup secondaryType;

        TransType(PrimaryGroup primaryType, SecondaryGroup secondaryType) {
            this.primaryType = primaryType;
            this.secondaryType = secondaryType;
        }

        public PrimaryGroup getPrimary() {
            return primaryType;
        }

        public SecondaryGroup getSecondary() {
            return secondaryType;
        }
    }
}
