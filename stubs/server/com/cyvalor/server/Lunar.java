package com.cyvalor.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * The Chinese lunar date of a day, computed from the times of new moons and of the sun's
 * longitude (low-precision formulas from Meeus, Astronomical Algorithms) in China time (UTC+8):
 * month 11 holds the winter solstice, and in a year of 13 months the first month without a major
 * solar term is the leap month.
 */
final class Lunar {

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String[] ANIMALS = {"Rat", "Ox", "Tiger", "Rabbit", "Dragon", "Snake", "Horse", "Goat",
            "Monkey", "Rooster", "Dog", "Pig"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** year, month counted from 0 (as the app sends it), day. */
    static JsonObject answer(String year, String month, String day) {
        JsonObject o = new JsonObject();
        LocalDate date;
        try {
            date = LocalDate.of(Integer.parseInt(year), Integer.parseInt(month) + 1, Integer.parseInt(day));
        } catch (RuntimeException e) {
            o.addProperty("result", "Invalid date.");
            return o;
        }
        if (date.getYear() < 1901 || date.getYear() > 2099) {
            o.addProperty("result", "Out of range.");
            return o;
        }
        int[] lunar = convert(date);
        int y = lunar[0];
        String ganzhi = "" + STEMS.charAt(Math.floorMod(y - 4, 10)) + BRANCHES.charAt(Math.floorMod(y - 4, 12));
        JsonObject r = new JsonObject();
        r.addProperty("solar", date.toString());
        r.addProperty("year", String.valueOf(y));
        r.addProperty("month", String.valueOf(lunar[1]));
        r.addProperty("day", String.valueOf(lunar[2]));
        r.addProperty("leap", lunar[3] == 1 ? "true" : "false");
        r.addProperty("ganzhi", ganzhi);
        r.addProperty("zodiac", ANIMALS[Math.floorMod(y - 4, 12)]);
        r.addProperty("text", ganzhi + "年" + (lunar[3] == 1 ? "闰" : "") + MONTHS[lunar[1] - 1] + "月" + dayName(lunar[2]));
        o.add("result", r);
        return o;
    }

    private static String dayName(int d) {
        if (d == 10) {
            return "初十";
        }
        if (d == 20) {
            return "二十";
        }
        if (d == 30) {
            return "三十";
        }
        return TENS[d / 10] + DIGITS[d % 10 - 1];
    }

    /** {lunar year, month 1-12, day, leap 0/1} of a Gregorian date. */
    static int[] convert(LocalDate date) {
        long d = jdn(date);
        long m11 = newMoonOnOrBefore(winterSolstice(date.getYear()));
        long kA;
        long kB;
        if (newMoonDay(m11) <= d) {
            kA = m11;
            kB = newMoonOnOrBefore(winterSolstice(date.getYear() + 1));
        } else {
            kA = newMoonOnOrBefore(winterSolstice(date.getYear() - 1));
            kB = m11;
        }
        long kd = newMoonOnOrBefore(d);
        int index = (int) (kd - kA);
        int leap = -1;
        if (kB - kA == 13) {
            for (int j = 1; j < 13; j++) {
                if (!hasMajorTerm(newMoonDay(kA + j), newMoonDay(kA + j + 1))) {
                    leap = j;
                    break;
                }
            }
        }
        int count = leap > 0 && index >= leap ? index - 1 : index;
        int month = (10 + count) % 12 + 1;
        int day = (int) (d - newMoonDay(kd) + 1);
        int year = date.getYear();
        if (month >= 11 && date.getMonthValue() <= 6) {
            year--;
        }
        return new int[]{year, month, day, index == leap ? 1 : 0};
    }

    private static long jdn(LocalDate date) {
        return date.toEpochDay() + 2440588L;
    }

    /** Julian ephemeris day of the k-th new moon after 2000-01-06. */
    private static double newMoonJde(long k) {
        double t = k / 1236.85;
        double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t * t - 0.000000150 * t * t * t
                + 0.00000000073 * t * t * t * t;
        double e = 1 - 0.002516 * t - 0.0000074 * t * t;
        double m = rad(2.5534 + 29.10535670 * k - 0.0000014 * t * t - 0.00000011 * t * t * t);
        double mp = rad(201.5643 + 385.81693528 * k + 0.0107582 * t * t + 0.00001238 * t * t * t);
        double f = rad(160.7108 + 390.67050284 * k - 0.0016118 * t * t - 0.00000227 * t * t * t);
        double om = rad(124.7746 - 1.56375588 * k + 0.0020672 * t * t + 0.00000215 * t * t * t);
        jde += -0.40720 * Math.sin(mp) + 0.17241 * e * Math.sin(m) + 0.01608 * Math.sin(2 * mp)
                + 0.01039 * Math.sin(2 * f) + 0.00739 * e * Math.sin(mp - m) - 0.00514 * e * Math.sin(mp + m)
                + 0.00208 * e * e * Math.sin(2 * m) - 0.00111 * Math.sin(mp - 2 * f) - 0.00057 * Math.sin(mp + 2 * f)
                + 0.00056 * e * Math.sin(2 * mp + m) - 0.00042 * Math.sin(3 * mp) + 0.00042 * e * Math.sin(m + 2 * f)
                + 0.00038 * e * Math.sin(m - 2 * f) - 0.00024 * e * Math.sin(2 * mp - m) - 0.00017 * Math.sin(om)
                - 0.00007 * Math.sin(mp + 2 * m) + 0.00004 * Math.sin(2 * mp - 2 * f) + 0.00004 * Math.sin(3 * m)
                + 0.00003 * Math.sin(mp + m - 2 * f) + 0.00003 * Math.sin(2 * mp + 2 * f)
                - 0.00003 * Math.sin(mp + m + 2 * f) + 0.00003 * Math.sin(mp - m + 2 * f)
                - 0.00002 * Math.sin(mp - m - 2 * f) - 0.00002 * Math.sin(3 * mp + m) + 0.00002 * Math.sin(4 * mp);
        return jde;
    }

    /** The day number (JDN, China time) of the k-th new moon. */
    private static long newMoonDay(long k) {
        double jdUt = newMoonJde(k) - deltaT(k / 12.3685 + 2000) / 86400.0;
        return (long) Math.floor(jdUt + 0.5 + 8 / 24.0);
    }

    private static long newMoonOnOrBefore(long day) {
        long k = (long) Math.floor((day - 2451550.1) / 29.530588861) + 1;
        while (newMoonDay(k) > day) {
            k--;
        }
        return k;
    }

    /** Apparent longitude of the sun, degrees, at the start (China time) of the day. */
    private static double sunLongitude(long day) {
        double jdUt = day - 0.5 - 8 / 24.0;
        double t = (jdUt + deltaT(2000 + (jdUt - 2451545.0) / 365.25) / 86400.0 - 2451545.0) / 36525.0;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = rad(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = rad(125.04 - 1934.136 * t);
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        return ((lambda % 360) + 360) % 360;
    }

    /** The day (JDN, China time) of the December solstice of a year. */
    private static long winterSolstice(int year) {
        long day = jdn(LocalDate.of(year, 12, 15));
        while (sunLongitude(day + 1) < 270) {
            day++;
        }
        return day;
    }

    /** Whether a major solar term (a multiple of 30 degrees) falls in the days [start, end). */
    private static boolean hasMajorTerm(long start, long end) {
        return Math.floor(sunLongitude(start) / 30) != Math.floor(sunLongitude(end) / 30);
    }

    /** Seconds between terrestrial and universal time, near enough for 1900-2100. */
    private static double deltaT(double year) {
        double t = year - 2000;
        return 62.92 + 0.32217 * t + 0.005589 * t * t;
    }

    private static double rad(double degrees) {
        return Math.toRadians(degrees % 360);
    }
}
