package app.share;

import java.util.List;

/**
 * Results of checking a received app: a report with a title and one item per check.
 */
public final class AppDetector {

    private AppDetector() {
    }

    /**
     * The outcome of checking one app: a title and the items of each check.
     */
    public static class Report {
        private final String title;
        private final List<Item> items;

        public Report(String title, List<Item> items) {
            this.title = title;
            this.items = items;
        }

        public String getTitle() {
            return title;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    /**
     * One check: its status (nonzero when it passed), what was checked and what it found.
     */
    public static class Item {
        private final int status;
        private final String description;
        private final String result;

        public Item(int status, String description, String result) {
            this.status = status;
            this.description = description;
            this.result = result;
        }

        public int getStatus() {
            return status;
        }

        public String getDescription() {
            return description;
        }

        public String getResult() {
            return result;
        }
    }
}
