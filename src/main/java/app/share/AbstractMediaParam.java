/*
 * Abstract named list item: the constructor stores the name, the entry list starts empty and both
 * timestamps at -1.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMediaParam extends ListItem {
    private List<String> entries = new ArrayList<>();
    private long firstTimestamp = -1;
    private long lastTimestamp = -1;

    protected String name;

    public  AbstractMediaParam(String name)
    {
        this.name = name;
    }
}
