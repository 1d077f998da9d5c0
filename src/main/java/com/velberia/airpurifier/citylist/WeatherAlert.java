/*
 * Data holder for one weather alert, filled by WeatherManager from an alert_list entry, with a
 * multi-line debug string form.
 */
package com.velberia.airpurifier.citylist;

public final class WeatherAlert
{

    public int level;
    public String levelDescribe;
    public String detailDescribe;
    public String simpleDescribe;
    public String title;
    public String expiredTime;
    public String publishTime;

    public WeatherAlert()
    {
    }

    /**
     * Prints every field, including nulls as "null", one per line inside braces.
     */
    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("{\nlevelDescribe: ").append(levelDescribe).append("\nlevel: ").append(level).append("\nsimpleDescribe: ").append(simpleDescribe).append("\npublishTime: ").append(publishTime).append("\nexpiredTime: ").append(expiredTime).append("\ntitle: ").append(title).append("\ndetailDescribe: ").append(detailDescribe).append("\n}");
        return stringbuilder.toString();
    }
}
