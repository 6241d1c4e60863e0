/*
 * Plain holder for a device's capability flags, each public field read and written directly with
 * no logic. Audio alarm, smart event, image mode and IR-cut entries are strings that start empty,
 * so they are never null unless set to null; colour night, intelligent night, fast playback and
 * stream levels are booleans that start false.
 */
package com.bradelin.hdwificambrazil.model.advance;

public class DeviceCapBean {

    public String ChannelID = "";
    public String AudioAlarmType_Alarm = "";
    public String AudioAlarmType_DangerZone = "";
    public String AudioAlarmType_DeepWater = "";
    public String AudioAlarmType_HighWarning = "";
    public String AudioAlarmType_PrivateTerritory = "";
    public String AudioAlarmType_ValuableObjects = "";
    public String AudioAlarmType_dog = "";
    public String AudioAlarmType_monitoring = "";
    public String AudioAlarmType_warning = "";
    public String AudioAlarmType_welcome = "";
    public String AudioAlarmType_Custom = "";
    //    拓展能力集
    public String SmartEvent_PeopleDetect = "";
    public String ImageMode_Normal = "";
    public String ImageMode_FaceNoExposure = "";
    public String ImageMode_LicensePlate = "";
    public String ImageMode_enable = "";
    public String IrCutMode_VariableInfrared = "";
    public String IrCutMode_VariableWhite = "";

    /**
     * Each night mode pairs a boolean, which says whether it is supported, with a string for its
     * detail.
     */
    public boolean ColorNight = false;
    public String ColorNightDetail = "";
    public boolean IntelligentNight = false;
    public String IntelligentNightDetail = "";

    public boolean fastPlayback = false;


    //    多码流
    public boolean Low = false;
    /**
     * Each stream level has its own flag, all false until set.
     */
    public boolean High = false;
    public boolean Lower = false;
    public boolean Higher = false;
    public boolean Middle = false;
    public boolean Lowest = false;
    public boolean Highest = false;
    public String AudioAlarm = "";
    public String cloud_upgrade = "";
}
