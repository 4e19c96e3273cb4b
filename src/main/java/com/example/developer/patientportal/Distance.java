package com.example.developer.patientportal;

/** The distance of a Route. */
public class Distance {
}
