/*
 * Strips every single quote, asterisk and backtick from a string; a null argument throws
 * NullPointerException.
 */
package com.example.developer.patientportal;

public class SqlInject {

    public String filter(String data) {
        String value=data.replace("'","");
        value = value.replace("*","");
        value = value.replace("`","");
        return value;
    }

}
