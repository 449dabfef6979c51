/*
 * Keeps a process-wide record of activities in push order, newest on top, plus a separate stack of
 * those marked visible. Callers push and remove entries and mark visibility; lookups scan from the
 * top down, and the finishing helpers call finish and drop entries. Instance methods lock the
 * single instance, except getAllActivities and finishExitActivities. A static list of class names
 * decides which activities finishExitActivities closes.
 */
package cn.talrolor.lib.util.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityStack {

    /**
     * Eager singleton, created when the class loads.
     */
    private final static ActivityStack instance = new ActivityStack();

    /**
     * Every pushed activity, bottom first; lastElement is the most recent push.
     */
    private final Stack<Activity> activities = new Stack<>();

    /**
     * Filled by addVisible. remove, finishActivity and the finishAll helpers also drop entries
     * from it.
     */
    private final Stack<Activity> visibleActivities = new Stack<>();

    /**
     * Static and shared across the process; entries are fully qualified names compared with
     * getName in finishExitActivities.
     */
    private final static List<String> exitClassNames = new ArrayList<>();

    private ActivityStack() {
        // Nothing.
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized boolean isEmpty() {
        return activities.size() == 0;
    }

    public synchronized void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * Stack.remove drops only the first equal entry, so an activity pushed twice is still listed
     * once afterwards.
     */
    public synchronized void remove(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            visibleActivities.remove(activity);
        }
    }

    public synchronized Activity getTop() {
        if (activities.size() > 0) {
            return activities.lastElement();
        }
        return null;
    }

    public synchronized Activity getBottom() {
        if (activities.size() > 0) {
            return activities.firstElement();
        }
        return null;
    }

    /**
     * The entry leaves both stacks before finish is called, so later lookups no longer return it.
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            visibleActivities.remove(activity);
            activity.finish();
        }
    }

    public synchronized void finishAllOf(Class<?> clazz) {
        // Iterates over a copy, finishActivity removes from the stack.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(clazz)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAll() {
        // Iterating the stack directly works here because nothing is removed until both stacks are
        // cleared after the loop.
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
        visibleActivities.clear();
    }

    /**
     * Returns true when an activity with that class name was found. Matching instances are not
     * finished; only the last one met, the topmost, is put back, and the visible stack stays empty
     * afterwards.
     */
    public synchronized boolean finishAllExcept(@NonNull String exceptName) {
        Activity exception = null;
        for (Activity activity : activities) {
            if (activity != null) {
                if (!activity.getClass().getName().equals(exceptName)) {
                    activity.finish();
                } else {
                    exception = activity;
                }
            }
        }
        activities.clear();
        visibleActivities.clear();
        if (exception != null) {
            activities.add(exception);
        }
        return exception != null;
    }
    /**
     * Finds the topmost activity instance of the given class.
     */
    public synchronized <T extends Activity> Activity getLastActivityOf(Class<?> clazz) {
        if (activities.size() > 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                // The class must match exactly, so subclasses are skipped, unlike in
                // getActivitiesAssignableTo.
                if (activity != null && activity.getClass().equals(clazz)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Returns instances of exactly that class, topmost first. The list is empty, never null, when
     * nothing matches.
     */
    public synchronized <T extends Activity> List<T> getActivitiesOf(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (activities.size() > 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity != null && activity.getClass().equals(clazz)) {
                    list.add((T) activity);
                }
            }
        }
        return list;
    }

    public synchronized <T extends Activity> List<T> getActivitiesAssignableTo(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (activities.size() > 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                // isAssignableFrom also accepts subclasses, so asking for a base class returns
                // every activity that extends it, topmost first.
                if (activity != null && clazz.isAssignableFrom(activity.getClass())) {
                    list.add((T) activity);
                }
            }
        }
        return list;
    }

    /**
     * A copy in bottom-to-top order, so changing it leaves the stack untouched. Unlike the other
     * readers, it takes no lock.
     */
    public List<Activity> getAllActivities() {
        List<Activity> list = new ArrayList<>();
        for (Activity activity : activities) {
            list.add(activity);
        }
        return list;
    }

    public static List<String> getExitClassNames() {
        return exitClassNames;
    }

    public static void addExitClassName(String name) {
        exitClassNames.add(name);
    }

    /**
     * Walks a snapshot from the top down and calls finish on each activity whose fully qualified
     * class name is listed. Neither stack is changed here.
     */
    public void finishExitActivities() {
        List<String> exitClassNames = getExitClassNames();
        List<Activity> activities = ActivityStack.getInstance().getAllActivities();
        // Iterates from the top down.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (exitClassNames.contains(activity.getClass().getName())) {
                activity.finish();
            }
        }
    }

    /**
     * Marks the activity as visible.
     */
    public synchronized void addVisible(Activity activity) {
        if (activity != null) {
            visibleActivities.add(activity);
        }
    }

    /**
     * Marks the activity as no longer visible.
     */
    public synchronized void removeVisible(Activity activity) {
        if (activity != null) {
            visibleActivities.remove(activity);
        }
    }

    public synchronized int getVisibleCount() {
        return visibleActivities.size();
    }

    public synchronized Activity getTopVisible() {
        if (visibleActivities.size() > 0) {
            return visibleActivities.lastElement();
        }
        return null;
    }

    /**
     * The entry just below the top: with three activities it is index 1, and with one or none the
     * result is null.
     */
    public synchronized Activity getPreviousActivity() {
        int size = activities.size();
        if (size > 1) {
            return activities.elementAt(size - 2);
        }
        return null;
    }

    public synchronized int getCount() {
        return activities != null ? activities.size() : 0;
    }

    /**
     * Index 0 is the bottom. Any index outside 0 to count minus one gives null instead of
     * throwing.
     */
    public synchronized Activity getActivityAt(int index) {
        int count = activities.size();
        if (index < 0 || index >= count) {
            return null;
        }
        return activities.elementAt(index);
    }

}
