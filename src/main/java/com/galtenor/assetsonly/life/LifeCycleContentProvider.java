package com.galtenor.assetsonly.life;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of the app's processes as LifeCycleHelper records them (used when DONT_USE_ACTIVITY_TASK is set):
 * path item holds (hashcode, pid, name, status) rows in the order the activities were created, path first says
 * whether a first activity was created, path lbmain gives the status of the SDK's own pages (NextChapter,
 * PromptActivity, AssistActivity; -1 when absent).
 */
public class LifeCycleContentProvider extends ContentProvider {
    private final List<TaskItem> items = new ArrayList<TaskItem>();
    private boolean firstCreated;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        TaskItem item = new TaskItem(values.getAsInteger("hashcode"), values.getAsInteger("pid"),
                values.getAsString("name"), values.getAsInteger("status"));
        int at = items.size();
        for (int i = 0; i < items.size(); i++) {
            at = items.get(i).hash == item.hash ? i : at;
        }
        remove(item.hash, -1);
        if (item.status != LifeCycleHelper.DESTROY) {
            items.add(at, item);
        }
        firstCreated |= item.status == LifeCycleHelper.CREATE;
        return uri;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String path = uri.getLastPathSegment();
        if (LifeCycleHelper.MODULE_FIRST.equals(path)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"first"});
            cursor.addRow(new Object[]{firstCreated ? 1 : 0});
            return cursor;
        }
        if (LifeCycleHelper.MODULE_LBMAIN.equals(path)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"nextchapter", "prompt", "assist"});
            cursor.addRow(new Object[]{status("com.galtenor.open.NextChapter"), status("com.galtenor.open.PromptActivity"),
                    status("com.galtenor.open.AssistActivity")});
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"hashcode", "pid", "name", "status"});
        for (TaskItem item : items) {
            cursor.addRow(new Object[]{item.hash, item.pid, item.name, item.status});
        }
        return cursor;
    }

    /** The status of the last recorded activity whose class name starts with the prefix, -1 when there is none. */
    private int status(String prefix) {
        int status = -1;
        for (TaskItem item : items) {
            if (item.name.startsWith(prefix)) {
                status = item.status;
            }
        }
        return status;
    }

    private int remove(int hash, int pid) {
        int removed = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).hash == hash || items.get(i).pid == pid) {
                items.remove(i);
                removed++;
            }
        }
        return removed;
    }

    /** Removes the rows of a process: selectionArgs {pid}. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return remove(0, Integer.parseInt(selectionArgs[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
