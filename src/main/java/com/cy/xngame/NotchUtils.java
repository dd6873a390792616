/*
 * Decides whether the screen has a notch by running vendor-specific probes in turn and returning
 * true at the first one that reports a notch. The probes use a system feature flag, reflection
 * into vendor classes, a framework resource flag, or hard-coded model names. Each reflective probe
 * swallows every exception and reports false, so on other devices it simply falls through to the
 * next check.
 */
package com.cy.xngame;

import android.content.Context;
import android.os.Build;

public class NotchUtils
{
  public static final int VIVO_FILLET = 8;
  /**
   * Passed as the feature code to the vendor isFeatureSupport call in hasNotchInVivo.
   */
  public static final int VIVO_NOTCH = 32;
  
  public static boolean hasNotchInScreen(Context context)
  {
    return (hasNotchInOppo(context)) || (hasNotchInVivo(context)) || (hasNotchInHuawei(context)) || (hasNotchInMi(context)) || (hasNotchInLenovo(context)) || (hasNotchInMeizu(context)) || (hasNotchInNubia(context)) || (hasNotchInOnePlus(context));
  }
  
  private static boolean hasNotchInOppo(Context context)
  {
    return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
  }
  
  private static boolean hasNotchInVivo(Context context)
  {
    boolean hasNotch = false;
    try
    {
      Class featureClass = context.getClassLoader().loadClass("android.util.FtFeature");
      // isFeatureSupport is invoked as a static method, so reflection ignores the receiver
      // argument.
      hasNotch = (Boolean) featureClass.getMethod("isFeatureSupport", int.class).invoke(featureClass, VIVO_NOTCH);
    }
    catch (Exception exception) {}
    return hasNotch;
  }
  
  private static boolean hasNotchInHuawei(Context context)
  {
    boolean hasNotch = false;
    try
    {
      Class notchClass = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
      hasNotch = (Boolean) notchClass.getMethod("hasNotchInScreen").invoke(notchClass);
    }
    catch (Exception exception) {}
    return hasNotch;
  }
  
  private static boolean hasNotchInMi(Context context)
  {
    boolean hasNotch = false;
    try
    {
      // Reads the "ro.miui.notch" system property through the hidden SystemProperties.getInt
      Class propertiesClass = Class.forName("android.os.SystemProperties");
      // The default of -1 covers a missing property. Only a value of exactly 1 counts as a notch.
      if ((Integer) propertiesClass.getMethod("getInt", String.class, int.class).invoke(propertiesClass, "ro.miui.notch", -1) == 1) {
        hasNotch = true;
      }
    }
    catch (Exception exception) {}
    return hasNotch;
  }
  
  private static boolean hasNotchInLenovo(Context context)
  {
    // getIdentifier returns 0 when the resource is absent, so the id > 0 test keeps getBoolean
    // from throwing on devices without this flag.
    int id = context.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
    return (id > 0) && (context.getResources().getBoolean(id));
  }
  
  private static boolean hasNotchInMeizu(Context context)
  {
    boolean hasNotch = false;
    try
    {
      // get(null) reads a static field. A missing class or field throws an exception, which is
      // caught and gives false.
      hasNotch = (Boolean) Class.forName("flyme.config.FlymeFeature").getDeclaredField("IS_FRINGE_DEVICE").get(null);
    }
    catch (Exception exception) {}
    return hasNotch;
  }
  
  private static boolean hasNotchInNubia(Context context)
  {
    if (Build.MODEL.contains("NX606J")) {
      return true;
    }
    return false;
  }
  
  private static boolean hasNotchInOnePlus(Context context)
  {
    String model = Build.MODEL;
    // contains matches substrings, so any model string that includes one of these codes counts as
    // notched.
    return (model.contains("ONEPLUS A6000")) || (model.contains("ONEPLUS A6010")) || (model.contains("GM1900")) || (model.contains("HD1900"));
  }
}
