/*
 * Checks that formatPersianDate turns slash-separated Gregorian dates into zero-padded Solar Hijri
 * dates, for example 2021/03/21 to 1400/01/01. It also checks that the app name resource resolves
 * under Robolectric.
 */
package app.dortaro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.farasan.app.R;

@RunWith(RobolectricTestRunner.class)
public class PersianCalendarTest {

    @Test
    public void formatsGregorianDatesAsSolarHijri() {
        assertEquals("1400/01/01", PersianCalendar.formatPersianDate("2021/03/21"));
        assertEquals("1402/12/29", PersianCalendar.formatPersianDate("2024/03/19"));
        assertEquals("شارژ", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
