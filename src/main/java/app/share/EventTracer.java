/*
 * Records page and service lifecycle events with timestamps and stores the current session's
 * events as a JSON array, keyed by the session's start time. The static entry points run on the
 * caller's thread, where they update the active-service set and the page timing. They then queue a
 * task on one single-thread executor, which is the only place the event list is appended to or
 * cleared. A new session begins on the first page, or when a page opens 30 seconds or more after
 * the last page exit, but only while no service is active.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTracer {
  private static final long wallClockBase = System.currentTimeMillis();
  private static final long elapsedBase = SystemClock.elapsedRealtime();
  private static List<String> pendingNames = new ArrayList<>();
  private static List<String> pendingServices = new ArrayList<>();
  private static List<TraceEvent> events = new ArrayList<>();
  private static ExecutorService executor = Executors.newSingleThreadExecutor();
  private static EventSettings settings = new EventSettings(AppContext.get());
  private static Set<String> activeServices = new HashSet<>();
  /**
   * Key for the current session's stored array. It is written by serviceStart on caller threads
   * and by the reset task on the executor, hence volatile, and stays zero until the first session
   * begins.
   */
  private static volatile long firstEventTime;
  private static long lastPageOutTime = 0;
  /**
   * True until the first pageIn, so only that page is flagged as the first page.
   */
  private static boolean freshStart = true;

  /**
   * 记录页面启动事件
   */
  public static void pageIn(Activity page) {
    long current = currentTime();
    // Example: a page exit at 100,000 ms and a page entry at 125,000 ms gives 25,000, below
    // 30,000, so the session continues.
    if (freshStart || (current - lastPageOutTime >= 30 * 1000)) {
      if (activeServices.isEmpty()) {
        // 30s以内没有收到PageOut或者是首次启动
        Logger.info("BEventTracer", "App restart and not exist service, init!");
        final long start = currentTime();
        // This is queued before the PageIn task, so the single executor thread clears the list and
        // moves the key before this page's event is added.
        executor.submit(new Runnable() {
          @Override
          public void run() {
            firstEventTime = start;
            events.clear();
          }
        });
      }
    }
    executor.submit(new TraceTask(EventType.PageIn, page.getClass().getName(),
      currentTime(), freshStart));
    freshStart = false;
  }

  /**
   * 记录页面退出事件
   * 用于判断应用是否是真正的退出，而不是切换到其他app
   *
   * @param page 当前的页面
   */
  public static void pageOut(Activity page) {
    long current = currentTime();
    executor.submit(new TraceTask(EventType.PageOut, page.getClass().getName(), current));
    lastPageOutTime = current;
  }

  /**
   * 服务启动事件
   *
   * @param name 服务的名称
   */
  public static void serviceStart(String name) {
    synchronized (activeServices) {
      // A duplicate start is logged and dropped, so no second event is queued.
      if (!activeServices.add(name)) {
        Logger.info("BEventTracer", "Service " + name + " has exist!");
        return;
      }

      // Only a service that starts before any session exists sets the key; later services join the
      // current session.
      if (firstEventTime <= 0) {
        // 应用被拉起。确保每次启动只会有一次，不会被重复清空
        Logger.info("BEventTracer", "App start with service!");
        firstEventTime = currentTime();
      }
    }

    executor.submit(new TraceTask(EventType.ServiceStart, name, currentTime()));
  }

  /**
   * 服务关闭事件
   *
   * @param name 服务的名称
   */
  public static void serviceStop(String name) {
    synchronized (activeServices) {
      if (!activeServices.remove(name)) {
        Logger.info("BEventTracer", "Service " + name + " has removed!");
        return;
      }
    }

    executor.submit(new TraceTask(EventType.ServiceStop, name, currentTime()));
  }

  /**
   * The wall clock is read once at class load and then advanced by elapsed realtime, so later
   * wall-clock changes do not shift timestamps. For example, a base of 1,000,000 with elapsed time
   * going from 500 to 2,500 gives 1,002,000.
   */
  private static long currentTime() {
    return wallClockBase + SystemClock.elapsedRealtime() - elapsedBase;
  }

  static class EventSettings extends PrefStore {
    public EventSettings(Context context) {
      super(context, "base_event_setting");
    }
  }

  enum EventType {
    PageIn(1), PageOut(2), ServiceStart(3), ServiceStop(4);

    /**
     * Maps each numeric code back to its constant.
     */
    private static SparseArray<EventType> typeById = new SparseArray<>();

    static {
      for (EventType type : EventType.values()) {
        typeById.put(type.code, type);
      }
    }

    private int code;

    EventType(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  }

  static class TraceTask implements Runnable {
    final TraceEvent event;

    TraceTask(EventType type, String name, long time) {
      Logger.debug("BEventTracer", "Add task, type:" + type + ", name:" + name
        + ", time:" + time);
      event = new TraceEvent(type, name, time);
    }

    TraceTask(EventType type, String name, long time, boolean firstPage) {
      this(type, name, time);

      event.firstPage = firstPage;
      if (event.firstPage) {
        Logger.debug("BEventTracer", "first page!");
      }
    }

    @Override
    public void run() {
      // Each run rewrites the whole list, so the stored value holds every event of the current
      // session so far.
      events.add(event);
      final JSONArray array = new JSONArray();
      final Iterator<TraceEvent> iterator = events.iterator();
      while (iterator.hasNext()) {
        final TraceEvent event = iterator.next();
        array.put(event.toJson());
      }

      settings.putString(String.valueOf(firstEventTime), array.toString());
    }
  }

  public static class TraceEvent {
    private EventType type;
    private String name;
    private long time;
    /**
     * 是否启动后第一个页面
     */
    private boolean firstPage = false;

    TraceEvent(EventType type, String name, long time) {
      this.type = type;
      this.name = name;
      this.time = time;
    }

    JSONObject toJson() {
      final JSONObject json = new JSONObject();
      // Any failure while filling the object is swallowed, and the partly filled object is
      // returned.
      try {
        json.put("type", type.getCode());
        // Null or empty names are left out of the JSON.
        if (!TextUtils.isEmpty(name)) {
          json.put("name", name);
        }
        json.put("time", time);
        if (type == EventType.PageIn && firstPage) {
          json.put("first_p", true);
        }
      } catch (Exception e) {
      }
      return json;
    }
  }
}
