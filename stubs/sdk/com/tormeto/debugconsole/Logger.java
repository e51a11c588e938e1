/* Stand-in for the maker's debug console library (not fetched): a plain console without overlay (so
 * it needs no permission). It keeps the switches it was started with; setSwitch changes one as the
 * console's UI would and tells the listener: onSettingChanged, then onAppRestartRequired for a key
 * ending in "-ra" or onConsoleRestartRequired for one ending in "-rc". */
package com.tormeto.debugconsole;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class Logger {
    private static Logger instance;

    private ConsoleListener listener;
    private ArrayList<String> categories = new ArrayList<>();
    private HashMap<String, Boolean> switches = new HashMap<>();
    private boolean running;

    public static synchronized Logger getInstance() {
        if (instance == null) instance = new Logger();
        return instance;
    }

    public void checkPermission(Activity activity) {
    }

    public void setConsoleListener(ConsoleListener listener) {
        this.listener = listener;
    }

    /** categories: the log categories shown; switches: the settings and their current values. */
    public void startService(Context context, ArrayList<String> categories, HashMap<String, Boolean> switches) {
        this.categories = new ArrayList<>(categories);
        this.switches = new HashMap<>(switches);
        running = true;
    }

    public void stopService() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Flips a switch of the running console, as a tap in its UI would. */
    public void setSwitch(String key, boolean value) {
        if (!running || !switches.containsKey(key)) return;
        switches.put(key, value);
        if (listener == null) return;
        listener.onSettingChanged(key, value);
        if (key.endsWith("-ra")) listener.onAppRestartRequired();
        else if (key.endsWith("-rc")) listener.onConsoleRestartRequired();
    }

    public interface ConsoleListener {
        void onSettingChanged(String key, boolean value);

        void onAppRestartRequired();

        void onConsoleRestartRequired();
    }
}
