package com.elvoto.enmart.utils;

/**
 * Countries for the phone number spinner and their dialling codes, in the same order.
 */
public class CountryData {

    public static final String[] countryNames = {"India", "United States", "United Kingdom", "United Arab Emirates"};

    public static final String[] countryAreaCodes = {"91", "1", "44", "971"};
}
