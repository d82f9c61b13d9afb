package app.share;

/**
 * Reports steps of one flow under the flow's name: track("hot") sends the event "<name>" with
 * the label "hot".
 */
public class EventTracker {

    private final String name;

    public EventTracker(String name) {
        this.name = name;
    }

    public void track(String step) {
        StatsReporter.onEvent(AppContext.get(), name, step);
    }
}
