/*
 * Holds a lazily created shared helper that opens an image-picking dialog once media read
 * permission is held. pickImages chooses the permission by SDK level and shows ImagePickerDialog
 * on the UI thread if the permission is granted. Otherwise it asks PermissionRequester and calls
 * itself again on grant. On denial, the first time in the process shows a settings prompt and
 * later times show a denied prompt, tracked by the static askRationale flag.
 */
package app.sdk;

import android.app.Activity;
import android.os.Build;

import com.quatetia.sdk.util.permission.PermissionCallback;

public class ImagePickerHelper {
    private ImagePicker picker;
    /**
     * Static, so the first denial flips it for every instance for the rest of the process.
     */
    private static boolean askRationale=true;
    private ImagePickerHelper(){

    }
   private static ImagePickerHelper instance;

   public static ImagePickerHelper getInstance(){
       // The instance is created on the first call, and later calls return the same object.
       if (instance==null){
           instance = new ImagePickerHelper();
       }
       return instance;
   }

   public ImagePicker createPicker(Activity activity,final int pickerMode){
        // Each call replaces the previously stored picker.
        picker = new ImagePicker(activity,pickerMode);
        return picker;
   }

    /**
     * 基于对话框的权限应用
     * @param activity 上下文
     * @param callback 回调
     * @param pickerMode 选择模式
     */
    public void pickImages(final Activity activity, final ImagePicker.Listener callback, final int pickerMode){
        String permissionStr;
        if (Build.VERSION.SDK_INT >= 33){
            //Android13
            permissionStr = "android.permission.READ_MEDIA_IMAGES";
        }else{
            // Below API 33, image reading is covered by the older storage permission.
            permissionStr = "android.permission.READ_EXTERNAL_STORAGE";
        }
        if (PermissionUtil.hasPermission(activity,permissionStr)){
            // Posting to the UI thread lets pickImages be called from any thread before the dialog
            // is built.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImagePickerDialog dialog = new ImagePickerDialog(activity,pickerMode,callback);
                    dialog.show();
                }
            });
        }else {
            PermissionRequester.getInstance(activity)
                    .requestPermission(permissionStr, new PermissionCallback() {

                        // Re-entering pickImages rechecks the permission and, now that it is held,
                        // takes the dialog branch.
                        @Override
                        public void onPermissionGranted() {
                            // 已授权，重新请求
                            pickImages(activity,callback,pickerMode);
                        }

                        @Override
                        public void onPermissionDenied() {
                            DebugLog.log("Permission denial");
                            // Only the first denial leads to the settings prompt.
                            if (askRationale){
                                askRationale=false;
                                PermissionUtil.showSettingsPrompt();
                            }else{
                                PermissionUtil.showDeniedPrompt();
                            }
                        }
                    });
        }
    }


}
