/*
 * One entry of a city picker list; isLeaf marks entries that CityListAdapter shows without the
 * forward arrow. Ordering uses id, but equality and hash use only name and isLeaf, so items with
 * different ids or codes can be equal.
 */
package com.velberia.airpurifier.adapter;

public final class CityItem implements Comparable {

    public int id;
    public String cityCode;
    public boolean isLeaf;
    public String name;

    public CityItem(int id, boolean isLeaf, String name, String cityCode) {
        this.id = id;
        this.cityCode = cityCode;
        this.isLeaf = isLeaf;
        this.name = name;
    }

    @Override
    public final int compareTo(Object other) {
        return id - ((CityItem)other).id;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof CityItem) ? ((CityItem) other).isLeaf == isLeaf && name.equals(((CityItem) other).name) : false;
    }

    @Override
    public final int hashCode() {
        return name.hashCode() + ((Boolean) isLeaf).hashCode();
    }

    @Override
    public final String toString() {
        return String.format("{isLeaf=%s,name=%s,cityCode=%s}", Boolean.valueOf(isLeaf), name, cityCode);
    }

}
