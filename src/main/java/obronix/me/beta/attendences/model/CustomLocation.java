/*
 * Serializable value object for the place of an attendance, with plain getters and setters and a
 * getMap that turns the four fields into a map for writing to Firestore.
 */
package obronix.me.beta.attendences.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Where an attendance was taken. Coordinates are kept as the strings the position code builds.
 */
public class CustomLocation implements Serializable {

    private String lat;
    private String lng;
    private String city;
    private String address;

    /**
     * The empty constructor lets a mapper build the object and then fill it through the setters.
     */
    public CustomLocation() {
    }

    public CustomLocation(String lat, String lng, String city, String address) {
        this.lat = lat;
        this.lng = lng;
        this.city = city;
        this.address = address;
    }

    public String getLat() { return lat; }

    public void setLat(String lat) { this.lat = lat; }

    public String getLng() { return lng; }

    public void setLng(String lng) { this.lng = lng; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    /**
     * Firestore form, with the keys of the getters.
     */
    public Map<String, Object> getMap() {
        // A new map on each call; a null field is stored as a null value under its key, not left
        // out.
        Map<String, Object> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);
        map.put("city", city);
        map.put("address", address);
        return map;
    }
}
