/*
 * Gives static, app-wide access to single live instances of several activities and the service, so
 * one component can call into another directly. Each field is null until some code assigns it. A
 * stored reference stays reachable after its component finishes unless it is set back to null.
 */
package com.welberel.wellfit_ya.dataholder;

import com.welberel.wellfit_ya.CycleSettingActivity;
import com.welberel.wellfit_ya.HomeActivity;
import com.welberel.wellfit_ya.RidingViewActivity;
import com.welberel.wellfit_ya.SensorSettingActivity;
import com.welberel.wellfit_ya.SkinSettingActivity1;
import com.welberel.wellfit_ya.SkinSettingActivity2;
import com.welberel.wellfit_ya.UserProfileSettingActivity;
import com.welberel.wellfit_ya.WellfitService;

public class ActivityInstanceDataHolder {
    public static HomeActivity HomeActivity;
    public static CycleSettingActivity CycleSettingActivity;
    public static SensorSettingActivity SensorSettingActivity;
    public static SkinSettingActivity1 SkinSettingActivity1;
    public static SkinSettingActivity2 SkinSettingActivity2;
    public static WellfitService WellfitService;
    public static RidingViewActivity RidingViewActivity;
    public static UserProfileSettingActivity UserProfileSettingActivity;
}
