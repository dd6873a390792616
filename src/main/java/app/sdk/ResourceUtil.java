/*
 * Looks up resource ids by name and type in the app's own package at run time, for layouts,
 * strings, drawables, styles and view ids. Each method returns 0 for a null context, and
 * getIdentifier also returns 0 when no resource of that name and type exists, so callers cannot
 * tell these two cases apart.
 */
package app.sdk;

import android.content.Context;

public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        if(context == null) {
            return 0;
        } else {
            // For example, the name "quatetia_base_view_web" resolves to
            // layout/quatetia_base_view_web in the context's package.
            return context.getResources().getIdentifier(name, "layout", context.getPackageName());
        }
    }

    public static int getStringId(Context context, String name) {
        if(context == null) {
            return 0;
        } else {
            return context.getResources().getIdentifier(name, "string", context.getPackageName());
        }
    }

    public static int getDrawableId(Context context, String name) {
        if(context == null) {
            return 0;
        } else {
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
    }

    public static int getStyleId(Context context, String name) {
        if(context == null) {
            return 0;
        } else {
             return context.getResources().getIdentifier(name,
                     "style",
                     context.getPackageName());
        }
    }

    public static int getViewId(Context context, String name) {
        if(context == null) {
            return 0;
        } else {
            return context.getResources().getIdentifier(name, "id", context.getPackageName());
        }
    }
}
