package com.dorbefen.locationmanager.config;

/**
 * One setting of {@link ConfigManager}: its key names the ConfigManager field that holds its value.
 */
public class Setting {
    /**
     * Plain public fields, set directly as ConfigManagerTest does; nothing checks them when they
     * are assigned.
     */
    public String key;
    /** 0 String, 1 Integer, 2 Float, 3 Boolean, 4 Long, 5 JSONObject, 6 JSONArray */
    public int type;
    public Object defaultValue;
    /** Name of a ConfigManager method that the value is passed through, or null. */
    public String setterName;
    public Object minValue;
    public boolean readOnly;
    /** Written only when the preferences don't hold it yet. */
    public boolean initOnly;
}
