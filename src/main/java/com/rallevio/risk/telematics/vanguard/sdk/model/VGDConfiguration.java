/*
 * Binds one SdkSetting to a Context and reads or writes that setting's value through
 * SdkSettingUtil, with one typed getter per value type. Subclasses supply set(), which setValue
 * calls after every write attempt. All reads and writes go through getSetting(), so a subclass
 * that overrides it redirects all of them to another setting.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDConfiguration;

public abstract class VGDConfiguration implements IVGDConfiguration {
    protected Context context;
    protected SdkSetting setting;

    public VGDConfiguration(Context context, SdkSetting setting) {
        this.context = context;
        this.setting = setting;
    }

    public SdkSetting getSetting() {
        return setting;
    }

    @Override
    public String getStringValue(){
        return SdkSettingUtil.getStringSetting(context, getSetting());
    }

    @Override
    public Boolean getBooleanValue(){
        return SdkSettingUtil.getBooleanSetting(context, getSetting());
    }

    @Override
    public Integer getIntegerValue(){
        return SdkSettingUtil.getIntegerSetting(context, getSetting());
    }

    @Override
    public Long getLongValue(){
        return SdkSettingUtil.getLongSetting(context, getSetting());
    }

    @Override
    public Double getDoubleValue(){
        return SdkSettingUtil.getDoubleSetting(context, getSetting());
    }

    @Override
    public void setValue(Object value) {
        // Dispatches on the runtime type, and only Boolean, String, Integer, Long and Double are
        // written. Any other type, or null, writes nothing but still reaches set() below.
        if (value instanceof Boolean){
            SdkSettingUtil.setBooleanSetting(context, getSetting(), (Boolean)value);
        } else if (value instanceof String) {
            SdkSettingUtil.setStringSetting(context, getSetting(), (String) value);
        } else if (value instanceof Integer) {
            SdkSettingUtil.setIntegerSetting(context, getSetting(), (Integer) value);
        } else if (value instanceof Long) {
            SdkSettingUtil.setLongSetting(context, getSetting(), (Long) value);
        } else if (value instanceof Double) {
            SdkSettingUtil.setDoubleSetting(context, getSetting(), (Double) value);
        }

        set();
    }

    @Override
    public abstract void set();
}
