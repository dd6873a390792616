/*
 * Parses a JSON style definition into colour ints and a logo string, and keeps one lazily created
 * shared instance that is read from the ui_style.json asset. colorPrimary is treated as a
 * bracketed, comma-separated list of colour strings; the other keys are single colour strings.
 * Missing or empty keys leave their field at its default: a null array, colour 0 or a null logo.
 * getSystemUiFlags is a separate static helper for dialog windows.
 */
package app.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleConfig {

    public int[] getColorPrimaries() {
        return colorPrimaries;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColorPrimary() {
        return textColorPrimary;
    }

    public int getTextColorSecondary() {
        return textColorSecondary;
    }

    private int[] colorPrimaries;
    private int backgroundColor;
    private int textColorPrimary;
    private int textColorSecondary;

    private String logo;
    private static StyleConfig instance;


    public StyleConfig(String data) {
        try {
            DebugLog.log("Style config json " + data);
            JSONObject json = new JSONObject(data);
            String colorPrimariesStr = json.optString("colorPrimary", "");
            if(!TextUtils.isEmpty(colorPrimariesStr) && colorPrimariesStr.length() >= 2){
                // The first and last characters are dropped as brackets. Each piece is then
                // trimmed and stripped of double quotes before parsing, so ["#FF0000","#00FF00"]
                // yields two colour ints.
                colorPrimariesStr = colorPrimariesStr.substring(1, colorPrimariesStr.length() - 1);
                String[] colorPrimariesArray = colorPrimariesStr.split(",");
                if(colorPrimariesArray.length < 1){
                    DebugLog.log("Style config json colorPrimariesArray is less than 1");
                } else {
                    colorPrimaries = new int[colorPrimariesArray.length];
                    for(int i = 0; i < colorPrimariesArray.length; i++){
                        DebugLog.log("Style config json colorPrimariesArray is " + colorPrimariesArray[i]);
                        // Color.parseColor throws IllegalArgumentException for a malformed colour,
                        // and only JSONException is caught below, so that exception leaves the
                        // constructor.
                        colorPrimaries[i] = Color.parseColor(StringUtils.remove(colorPrimariesArray[i].trim(), "\""));
                    }
                }
            } else {
                DebugLog.log("Style config json colorPrimariesArray is null");
            }

            // optString returns an empty string for an absent key, so a missing key skips the
            // parse and keeps the default.
            if(!json.optString("backgroundColor").isEmpty()){
                backgroundColor = Color.parseColor(json.optString("backgroundColor"));
            }
            if(!json.optString("textColorPrimary").isEmpty()){
                textColorPrimary = Color.parseColor(json.optString("textColorPrimary"));
            }
            if(!json.optString("textColorSecondary").isEmpty()){
                textColorSecondary = Color.parseColor(json.optString("textColorSecondary"));
            }
            if(!json.optString("logo").isEmpty()){
                logo = json.optString("logo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call; later calls ignore their context and return the same object.
     */
    public static StyleConfig getInstance(Context context) {

        if (instance == null) {
            instance = new StyleConfig(AssetReader.read(context, "ui_style.json"));
        }
        return instance;
    }

    /** The system UI flags of the SDK's dialogs: immersive full screen, the layout under the hidden bars. */
    public static int getSystemUiFlags(){
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
    }
}
