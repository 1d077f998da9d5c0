/*
 * Holds one city's rank, code, names and province; identity rests on the city code alone, so two
 * entries with the same code but different names are equal and land in the same hash bucket.
 */
package com.velberia.airpurifier.model;

public final class CityModel {
    public int rank;
    public String cityCode;
    public String cityName;
    public String parentCityName;
    public String provinceName;

    /**
     * The arguments come in a different order from the fields: the city code is last, after the
     * province name.
     */
    public CityModel(int rank, String cityName, String parentCityName, String provinceName, String cityCode) {
        this.rank = rank;
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.parentCityName = parentCityName;
        this.provinceName = provinceName;
    }

    /**
     * 按城市代码计算
     */
    @Override
    public int hashCode() {
        return cityCode.hashCode();
    }

    /**
     * 城市代码相同即相等
     */
    @Override
    public boolean equals(Object o) {
        return !(o instanceof CityModel)
                    ? false
                    : cityCode.equals(((CityModel) o).cityCode);
    }
}
