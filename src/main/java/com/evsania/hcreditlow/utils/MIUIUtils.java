/*
 * Detects MIUI by checking build.prop for any of three MIUI-specific properties. It returns false
 * when none is present or the file cannot be read.
 */
package com.evsania.hcreditlow.utils;

import java.io.IOException;

public final class MIUIUtils {

    public static boolean isMiui(){
        try {
            BuildPropReader reader = BuildPropReader.getInstance();
            if(reader.getProperty("ro.miui.ui.version.code",null) == null
                    && reader.getProperty("ro.miui.ui.version.name",null) == null
                    && reader.getProperty("ro.miui.internal.storage",null) == null){
                return false;
            }
            return true;
        } catch (IOException e) {
        }
        return false;
    }
    enum Model{
        HM1S, Mi4, MiNote,Unknow
    }
}
