package com.nx.assist.log.standout.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The console's lines. A line's level is the letter of its android.util.Log priority (V, D, I, W,
 * E, A). It is shown when its level is at least the priority level set (any level when that is
 * empty or unknown) and it holds the filter text, in any case (any text when that is empty).
 */
public class LogcatViewerListAdapter extends BaseAdapter {
    private static final String LEVELS = "VDIWEA";
    private static final int[] COLORS = {0xFFBBBBBB, 0xFFBBBBBB, 0xFF8BC34A, 0xFFFFC107, 0xFFF44336, 0xFFF44336};

    private final Context context;
    private final List<LogUnit> entries = new ArrayList<LogUnit>();
    private final List<LogUnit> shown = new ArrayList<LogUnit>();
    private String filterText = "";
    private String priorityLevel = "";

    public LogcatViewerListAdapter(Context context) {
        this.context = context;
    }

    public void addLogEntry(int priority, String line) {
        int level = Math.max(0, Math.min(LEVELS.length() - 1, priority - 2));
        LogUnit unit = new LogUnit(String.valueOf(LEVELS.charAt(level)), line);
        entries.add(unit);
        if (isShown(unit)) {
            shown.add(unit);
            notifyDataSetChanged();
        }
    }

    public void setLogFilterText(String text) {
        filterText = text;
        refilter();
    }

    public void setLogPriorityLevel(String level) {
        priorityLevel = level;
        refilter();
    }

    /** Drops every line and both filters. */
    public void reset() {
        entries.clear();
        filterText = "";
        priorityLevel = "";
        refilter();
    }

    private boolean isShown(LogUnit unit) {
        return LEVELS.indexOf(unit.level) >= LEVELS.indexOf(priorityLevel)
                && unit.log.toLowerCase(Locale.ROOT).contains(filterText.toLowerCase(Locale.ROOT));
    }

    private void refilter() {
        shown.clear();
        for (LogUnit unit : entries) {
            if (isShown(unit)) {
                shown.add(unit);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public LogUnit getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        LogUnit unit = shown.get(position);
        view.setText(unit.level + ": " + unit.log);
        view.setTextColor(COLORS[LEVELS.indexOf(unit.level)]);
        return view;
    }
}
