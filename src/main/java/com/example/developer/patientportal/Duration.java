package com.example.developer.patientportal;

/** The duration of a Route. */
public class Duration {
}
