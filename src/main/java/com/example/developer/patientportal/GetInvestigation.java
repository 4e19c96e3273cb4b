/*
 * Holds one hospital-and-investigation pairing in eight fields. They are set once in the
 * constructor and read only through getters, since no setters exist.
 */
package com.example.developer.patientportal;

/**
 * One hospital offering an investigation, from InvestigationShowSubActivity, shown by
 * InvestigationAdapter. investigation is the investigation name and file the picture file name
 * under apppics/.
 */
public class GetInvestigation {
    private String hospname;
    private String address;
    private String investigation;
    /**
     * Cost stays a string, shown as given, so it is never parsed or checked as a number here.
     */
    private String cost;
    private float latitude;
    private float longitude;
    private String id;
    private String file;

    /**
     * Arguments map to fields by position. The first four and the last two are strings, so a
     * swapped pair compiles and goes unnoticed until the row is shown.
     */
    public GetInvestigation(String hospname, String address, String investigation, String cost,
                            float latitude, float longitude, String id, String file) {
        this.hospname = hospname;
        this.address = address;
        this.investigation = investigation;
        this.cost = cost;
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
        this.file = file;
    }

    public String getHospname() {
        return hospname;
    }

    public String getAddress() {
        return address;
    }

    public String getInvestigation() {
        return investigation;
    }

    public String getCost() {
        return cost;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getFile() {
        return file;
    }
}
