/*
 * Place record holding the country, province and city names read from JSON.
 */
package app.share;

public class Location2 extends BaseModel {

    @JsonField(value = "country")
    public String country;

    @JsonField(value = "city")
    public String city;

    @JsonField(value = "province")
    public String province;
}
