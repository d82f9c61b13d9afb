/*
 * Accumulates a path string in a mutable StringBuilder, starting empty, from a given string, or
 * from a path derived from a Context's class. append chains by returning the same builder. copy
 * and clone return an independent builder holding the text so far. build and toString read the
 * current text without resetting it.
 */
package app.share;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PathBuilder {

    private static Map<String, String> pathCache = new HashMap<>();

    private static Map<String, String> pathByClass = new HashMap<String, String>();


    private PathBuilder() {
        builder = new StringBuilder();
    }

    private PathBuilder(String src) {
        builder = new StringBuilder(src);
    }

    public PathBuilder append(String path) {
        builder.append(path);
        return this;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public String build() {
        return builder.toString();
    }

    private StringBuilder builder;

    public static PathBuilder create() {
        return new PathBuilder();
    }

    public static PathBuilder createFrom(String src) {
        return new PathBuilder(src);
    }

    public static PathBuilder forContext(Context context) {
        String path = pathFor(context);
        if (path == null)
            return new PathBuilder("/");
        else
            return new PathBuilder(path);
    }


    public PathBuilder copy() {
        return new PathBuilder(builder.toString());
    }


    /**
     * Class names missing from pathByClass fall back to a slash plus the simple name, so a class
     * MainActivity gives /MainActivity. A null context yields null, which forContext turns into /.
     */
    private static String pathFor(Context context) {
        if (context == null)
            return null;
        String className = context.getClass().getName();
        String path = pathByClass.get(className);
        if (path == null) {
            path = "/" + context.getClass().getSimpleName();
        }
        return path;
    }

    @Override
    public String toString() {
        return build();
    }
}
