/*
 * Mutable builder for event names: of() seeds the text, append() adds to it and returns the same
 * builder for chaining, and build() returns the current text.
 */
package app.share;

/**
 * 事件名称生成工具类
 */
public class EventBuilder {

    private StringBuilder builder;

    private EventBuilder(String input) {
        builder = new StringBuilder(input);
    }

    private EventBuilder() {
        builder = new StringBuilder();
    }

    public static EventBuilder of(String input){
        return new EventBuilder(input);
    }

    public EventBuilder append(String word) {
        builder.append(word);
        return this;
    }

    public String build() {
        return builder.toString();
    }

    /**
     * The copy starts from a snapshot of the current text, so later appends to either builder do
     * not affect the other. clone() returns the same kind of copy.
     */
    public EventBuilder copy() {
        EventBuilder newBuilder = new EventBuilder(this.builder.toString());
        return newBuilder;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
