/*
 * Holds one doctor row in seven fields. They are set once in the constructor and read only through
 * getters, since no setters exist.
 */
package com.example.developer.patientportal;

/**
 * One doctor row of DoctorStatusActivity, shown by DoctorAdapter. doctostatus holds the
 * qualification, status the doctor's status and image the picture file name under apppics/.
 */
public class GetDoctors {
    private String doctorname;
    private String doctostatus;
    /**
     * Coordinates are floats, unlike GetItem, which keeps them as strings.
     */
    private float latitude;
    private float longitude;
    private String phoneNumber;
    private String status;
    private String image;

    /**
     * Arguments map to fields by position. Four are plain strings in a row, so swapping two
     * compiles without error and shows up only in the list.
     */
    public GetDoctors(String doctorname, String doctostatus, float latitude, float longitude,
                      String phoneNumber, String status, String image) {
        this.doctorname = doctorname;
        this.doctostatus = doctostatus;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.image = image;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public String getDoctostatus() {
        return doctostatus;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }
}
