package com.example.developer.patientportal;

/**
 * One hospital row, shown by HospitalAdapter. pic is the picture file name; getImagePath builds
 * its URL the way HospitalActivity does, or gives "" when there is no picture.
 */
public class GetHospital {
    private String hospname;
    private float latitude;
    private float longitude;
    private String hospid;
    private String telephone;
    private String pic;

    public GetHospital(String hospname, float latitude, float longitude, String hospid,
                       String telephone, String pic) {
        this.hospname = hospname;
        this.latitude = latitude;
        this.longitude = longitude;
        this.hospid = hospid;
        this.telephone = telephone;
        this.pic = pic;
    }

    public String getHospname() {
        return hospname;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getHospid() {
        return hospid;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getImagePath() {
        if (pic.isEmpty()) {
            return "";
        }
        return "https://hospital-api.example/apppics/" + pic;
    }
}
