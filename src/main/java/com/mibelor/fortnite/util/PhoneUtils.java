package com.mibelor.fortnite.util;

import java.util.regex.Pattern;

public class PhoneUtils {
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /**
     * A mainland China mobile number: 11 digits, starting with 1 and a second digit of 3 to 9.
     */
    public static boolean isValidPhoneNumber(String number) {
        return MOBILE.matcher(number).matches();
    }
}
