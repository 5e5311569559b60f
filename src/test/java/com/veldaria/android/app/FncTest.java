/*
 * Unit tests on the plain JVM for Fnc's helpers. They cover digit conversion in both directions,
 * Jalali and Gregorian dates, expiry checks, discounted wages, money grouping, size units, file
 * extensions and which project statuses allow chat.
 */
package com.veldaria.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class FncTest {

    @Test
    public void digitsBothWays() {
        String fa = Fnc._faNum("0912-345 6789/");
        // Only digits change; dashes, spaces and slashes pass through.
        assertEquals("۰۹۱۲-۳۴۵ ۶۷۸۹/", fa);
        assertEquals("0912-345 6789/", Fnc._enNum(fa));
        // _enNum also maps Arabic-Indic digits, not only Persian ones.
        assertEquals("05", Fnc._enNum("٠٥"));
    }

    @Test
    public void jalaliAndGregorianAreInverses() {
        String[][] pairs = {
                {"2019/03/20", "1397/12/29"}, // last day before Nowruz
                {"2019/03/21", "1398/01/01"}, // Nowruz
                {"2021/03/20", "1399/12/30"}, // last day of the leap year 1399
                {"2021/03/21", "1400/01/01"},
                {"2024/02/29", "1402/12/10"}, // Gregorian leap day
                {"2025/03/20", "1403/12/30"}, // last day of the leap year 1403
                {"2025/03/21", "1404/01/01"},
        };
        for (String[] p : pairs) {
            String[] g = p[0].split("/"), j = p[1].split("/");
            // _shamsi takes day, month, year in that order, while jalali_to_gregorian takes year,
            // month, day; both pad month and day to two digits.
            assertEquals(p[1], Fnc._shamsi(Integer.parseInt(g[2]), Integer.parseInt(g[1]), Integer.parseInt(g[0]), "/"));
            assertEquals(p[0], Fnc.jalali_to_gregorian(Integer.parseInt(j[0]), Integer.parseInt(j[1]), Integer.parseInt(j[2]), "/"));
        }
    }

    @Test
    public void exDateValidOnlyInTheFuture() {
        // The format truncates to the hour, so two hours either side keeps clear of the current
        // hour.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:00:00", Locale.US);
        long now = System.currentTimeMillis();
        assertTrue(Fnc.isExDateValid(f.format(new Date(now + 2 * 3600_000L))));
        assertFalse(Fnc.isExDateValid(f.format(new Date(now - 2 * 3600_000L))));
        assertFalse(Fnc.isExDateValid("not a date"));
    }

    @Test
    public void wageAfterDiscount() {
        assertEquals(250000, Fnc.calculate_wage(250000, 0));
        // The discount is a percentage: 10% off 250000 leaves 225000.
        assertEquals(225000, Fnc.calculate_wage(250000, 10));
    }

    @Test
    public void moneyGrouping() {
        // Below 1000 there is no separator; above it, groups of three are joined by dots.
        assertEquals("950", Fnc._mf(950));
        assertEquals("1.000", Fnc._mf(1000));
        assertEquals("1.234.567", Fnc._mf(1234567));
    }

    @Test
    public void sizeUnits() {
        assertEquals("512 B", Fnc.format_size(512));
        // Values get one decimal from KB up: 1536 / 1024 = 1.5 KB. Bytes have none.
        assertEquals("1.5 KB", Fnc.format_size(1536));
        assertEquals("2.0 MB", Fnc.format_size(2 * 1024 * 1024));
    }

    @Test
    public void extensions() {
        // The extension is lowercased.
        assertEquals("jpg", Fnc.getExt("/sdcard/DCIM/IMG_1.JPG"));
        assertTrue(Fnc.isValidEXT("SCAN.PDF"));
        assertTrue(Fnc.isValidEXT("rec_temp.mp3"));
        // A dot in a folder name does not count, so a file without a dot has an empty extension.
        assertEquals("", Fnc.getExt("/sdcard/my.folder/README"));
        assertFalse(Fnc.isValidEXT("README"));
        assertFalse(Fnc.isValidEXT("setup.exe"));
    }

    @Test
    public void chatOpenOnlyForTypingTypedAndReview() {
        // Statuses 0 to 13 pass through p_id2status; only 1, 2 and 7 allow chat. Empty or
        // non-numeric input gives false.
        for (int s = 0; s <= 13; s++) {
            boolean open = s == 1 || s == 2 || s == 7;
            assertEquals("status " + s, open, Fnc.isChatStatus(Fnc.p_id2status("" + s)));
        }
        assertFalse(Fnc.isChatStatus(""));
        assertFalse(Fnc.isChatStatus("37%"));
    }
}
