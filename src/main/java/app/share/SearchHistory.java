/*
 * Keeps recent searches as a single JSON array string in PrefStore under "history_keywords",
 * newest first and capped at 10 entries. Add, remove and clear rewrite that string inside
 * TaskRunner tasks, while getKeywords reads it on the calling thread. A static flag records
 * whether there are more than two keywords, and hasMoreKeywords reports it.
 */
package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistory {

  /**
   * Every method sets this flag: add and remove set it inside their task, while clearKeywords sets
   * it at once.
   */
  private static boolean moreKeywords;

  public static void addKeyword(final String inputKW) {
    if (TextUtils.isEmpty(inputKW)) {
      return;
    }
    TaskRunner.submit(new TaskRunner.NamedTask("history_keywords") {
      @Override
      public void execute() {
        try {
          String json = new PrefStore(AppContext.get())
              .getString("history_keywords", "");
          List<String> keywords = new ArrayList<>();
          if (!TextUtils.isEmpty(json)) {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
              for (int i = 0; i < array.length(); i++) {
                keywords.add(array.getString(i));
              }
            }
          }
          // remove drops only the first equal entry, so a repeated search moves to the front
          // instead of appearing twice. Example: [a, b, c] plus b gives [b, a, c] with the flag
          // true.
          keywords.remove(inputKW);
          keywords.add(0, inputKW);
          // Measured before the 10-entry cap, which gives the same answer because any size over 2
          // stays over 2 after trimming.
          moreKeywords = keywords.size() > 2;
          JSONArray array = new JSONArray();
          for (int i = 0; i < keywords.size(); i++) {
            array.put(keywords.get(i));
            // Stops at 10 entries, so older ones beyond that are dropped from storage.
            if (array.length() == 10) {
              break;
            }
          }
          new PrefStore(AppContext.get())
              .putString("history_keywords", array.toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public static void removeKeyword(final String inputKW) {
    if (TextUtils.isEmpty(inputKW)) {
      return;
    }
    TaskRunner.submit(new TaskRunner.NamedTask("history_keywords") {
      @Override
      public void execute() {
        try {
          String json = new PrefStore(AppContext.get())
              .getString("history_keywords", "");
          List<String> keywords = new ArrayList<>();
          if (!TextUtils.isEmpty(json)) {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
              for (int i = 0; i < array.length(); i++) {
                keywords.add(array.getString(i));
              }
            }
          }
          keywords.remove(inputKW);
          moreKeywords = keywords.size() > 2;
          JSONArray array = new JSONArray();
          for (int i = 0; i < keywords.size(); i++) {
            array.put(keywords.get(i));
            if (array.length() == 10) {
              break;
            }
          }
          new PrefStore(AppContext.get())
              .putString("history_keywords", array.toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public static void clearKeywords() {
    // Writing an empty string makes getKeywords return null afterwards.
    moreKeywords = false;
    TaskRunner.submit(new TaskRunner.NamedTask("history_keywords") {
      @Override
      public void execute() {
        try {
          new PrefStore(AppContext.get())
              .putString("history_keywords", "");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public static List<String> getKeywords(boolean showAll) {
    String json = new PrefStore(AppContext.get())
        .getString("history_keywords", "");
    // Null means no history: a missing or empty value, or JSON that fails to parse.
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    try {
      JSONArray array = new JSONArray(json);
      List<String> keywords = new ArrayList<>();
      if (array.length() > 0) {
        for (int i = 0; i < array.length(); i++) {
          keywords.add(array.getString(i));
        }
      }
      // showAll returns the whole stored list and sets the flag true even with two or fewer
      // entries. Otherwise only the first two are returned, and the flag tells whether more exist.
      if (showAll) {
        moreKeywords = true;
        return keywords;
      }
      List<String> copy = new ArrayList<>();
      if (keywords.size() > 2) {
        moreKeywords = true;
        copy.add(keywords.get(0));
        copy.add(keywords.get(1));
      } else {
        moreKeywords = false;
        copy.addAll(keywords);
      }
      return copy;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static boolean hasMoreKeywords() {
    return moreKeywords;
  }
}
