package com.example.developer.patientportal;

/**
 * One ambulance row of AmbulanceListActivity, shown by ExampleAdapter. Coordinates are kept as the
 * strings the server sent; distance is the km value formatted with two decimals.
 */
public class GetItem {
    private String centername;
    private String from;
    private String to;
    private String cost;
    private String latitude;
    private String longitude;
    private String address;
    private String distance;

    public GetItem(String centername, String from, String to, String cost, String latitude,
                   String longitude, String address, String distance) {
        this.centername = centername;
        this.from = from;
        this.to = to;
        this.cost = cost;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.distance = distance;
    }

    public String getCentername() {
        return centername;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCost() {
        return cost;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
