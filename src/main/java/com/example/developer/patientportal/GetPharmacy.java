/*
 * Holds one pharmacy row in eight fields. They are set once in the constructor and read only
 * through getters, since no setters exist.
 */
package com.example.developer.patientportal;

/**
 * One pharmacy row of PharmacyActivity, shown by PharmacyAdapter. file is the picture file name
 * under apppics/.
 */
public class GetPharmacy {
    private String pharmacy;
    private String ownername;
    private String address;
    /**
     * Coordinates are floats, as in GetDoctors and GetInvestigation.
     */
    private float latitude;
    private float longitude;
    private String pharmacyId;
    private String telephone;
    private String file;

    /**
     * Arguments map to fields by position. Several neighbouring string parameters can be swapped
     * without a compile error.
     */
    public GetPharmacy(String pharmacy, String ownername, String address, float latitude,
                       float longitude, String pharmacyId, String telephone, String file) {
        this.pharmacy = pharmacy;
        this.ownername = ownername;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pharmacyId = pharmacyId;
        this.telephone = telephone;
        this.file = file;
    }

    public String getPharmacy() {
        return pharmacy;
    }

    public String getOwnername() {
        return ownername;
    }

    public String getAddress() {
        return address;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getPharmacyId() {
        return pharmacyId;
    }

    public String getFile() {
        return file;
    }
}
