/*
 * Keeps a most-recent-first list of up to five topic names in preferences under "history_topics",
 * stored as a JSON array. saveTopicHistory merges new names in on a background task.
 * loadTopicHistory reads them back as Topic objects with hasNewPost set.
 */
package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TopicHistory {
    // Prepends the given topics to the stored history, keeping at most five distinct entries.
    public static void saveTopicHistory(final String[] topicStrs) {
        // Null or empty input leaves the stored history unchanged.
        if (topicStrs == null || topicStrs.length <= 0) {
            return;
        }
        TaskRunner.execute(new TaskRunner.NamedTask("history_topics") {
            @Override
            public void execute() {
                try {
                    String strings = new PrefStore(AppContext.get()).getString("history_topics", "");
                    List strList = new ArrayList();

                    if (!TextUtils.isEmpty(strings)) {
                        JSONArray jlsArr = new JSONArray(strings);
                        if (jlsArr.length() > 0) {
                            for (int i = 0; i < jlsArr.length(); i++) {
                                strList.add(jlsArr.getString(i));
                            }
                        }
                    }
                    // The array is cloned because Arrays.asList writes through to its array, and
                    // reversing the original would reorder the caller's array. Reversed and
                    // prepended, stored ["a","b"] with new {"x","y"} becomes ["y","x","a","b"].
                    List topicList0 = Arrays.asList(topicStrs.clone());
                    Collections.reverse(topicList0);
                    strList.addAll(0, topicList0);

                    JSONArray jsArr = new JSONArray();
                    List<String> stringList = new ArrayList();

                    for (int i = 0; i < strList.size(); i++) {
                        String strs = (String) strList.get(i);
                        // The first occurrence of a name wins, so a repeated name moves to the
                        // front. For example, ["x","x","b"] is stored as ["x","b"].
                        if (!stringList.contains(strs)) {
                            jsArr.put(strs);
                            stringList.add(strs);
                        }

                        if (stringList.size() == 5) {
                            break;
                        }
                    }

                    new PrefStore(AppContext.get()).putString("history_topics", jsArr.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null when nothing is stored or the stored value is not valid JSON; an empty array
     * gives an empty list.
     */
    public static List<Topic> loadTopicHistory() {
        String strings = new PrefStore(AppContext.get()).getString("history_topics", "");
        if (TextUtils.isEmpty(strings)) {
            return null;
        }

        try {
            JSONArray jlsArr = new JSONArray(strings);
            List<Topic> strList = new ArrayList();

            if (jlsArr.length() > 0) {
                for (int i = 0; i < jlsArr.length(); i++) {
                    String string = jlsArr.getString(i);
                    Topic s = new Topic();
                    s.name = string;
                    s.hasNewPost = true;
                    strList.add(s);
                }
            }
            return strList;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
