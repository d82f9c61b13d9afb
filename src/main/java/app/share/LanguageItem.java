/*
 * Holds a language name and its count, set once in the constructor and exposed only through
 * getters.
 */
package app.share;

public class LanguageItem extends BaseModel
{
    private String name;
    private long count;

    public LanguageItem(String name, long count)
    {
        this.name = name;
        this.count = count;
    }

    public String getName()
    {
        return name;
    }

    public long getCount()
    {
        return count;
    }
}
