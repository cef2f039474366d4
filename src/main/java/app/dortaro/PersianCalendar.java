/*
 * Converts Gregorian dates to Solar Hijri year, month and day using cumulative-day tables and
 * offsets that depend on the leap year. Both static entry points create a PersianCalendar only so
 * they can instantiate the inner DateParts, whose constructors convert either the current date or
 * a "yyyy/MM/dd" string. getCurrentPersianMonth returns the two-digit month, and formatPersianDate
 * returns "year/MM/dd".
 */
package app.dortaro;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PersianCalendar {

    /**
     * DateParts is a non-static inner class, so callers create it through an outer instance, as in
     * pcal.new DateParts(...).
     */
    private class DateParts {

        int day;
        int month;
        int year;

        public DateParts(String _date){

            // The format uses the default locale and time zone. If the string cannot be parsed,
            // date stays null and is passed on to convertToPersian.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

            java.util.Date date = null;
            try {
                date = dateFormat.parse(_date);
                System.out.println(day);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            this.convertToPersian(date);
        }

        public DateParts() {
            final Date date = new Date();

            Log.i("PRS","from solar calender = "+date);

            this.convertToPersian(date);

        }


        // Converts a Gregorian date to the Solar Hijri (Persian) calendar.
        private void convertToPersian(Date date){

            // m1/d1/y1 hold the Gregorian month, day and year; m2/d2/y2 hold the Persian result.
            int m1,m2,d1,d2,y1,y2,mdays,difdays;
            m1 = 0 ; d1 = 0 ; y1 = 0 ;  m2 = 0 ; d2 = 0 ; y2 = 0 ;
            int day = 0;

            // These legacy Date getters give years since 1900 and a 0-based month, so both are
            // adjusted here.
            y1 = 1900+date.getYear();
            mdays = date.getMonth();
            m1 = mdays + 1 ;
            d1 = date.getDate();
            day = date.getDay();
            int day_from_start_of_year = 0;
            int start_month_from_this_month = 0;

            // Days before each month's start in a common year; for example, index 2 (March) is 59.
            // The second table is the leap-year version, one higher from March on.
            int [] g_days_in_month = new int[] {0,31,59,90,120,151,181,212,243,273,304,334 };
            int [] j_days_in_month = new int[] {0,31,60,91,121,152,182,213,244,274,305,335 };

            // Any year divisible by 4 takes the leap-year branch.
            if (y1  % 4 != 0){

                day_from_start_of_year = d1 + g_days_in_month[m1 - 1];

                // A day-of-year past 79 (20 March in a common year) falls in the new Persian year.
                // Its first six months have 31 days (186 days in total) and the rest have 30.
                if (day_from_start_of_year > 79){
                    day_from_start_of_year = day_from_start_of_year - 79;
                    if (day_from_start_of_year <= 186){
                        // For example, 21 March 2023 gives 21+59=80, then 80-79=1, so m2=1, d2=1
                        // and y2=2023-621=1402. An exact multiple such as 31 becomes day 31 of the
                        // previous month rather than day 0.
                        if (day_from_start_of_year % 31 != 0){
                            m2 = day_from_start_of_year / 31 + 1;
                            d2 = day_from_start_of_year % 31;
                        }else{
                            m2 = day_from_start_of_year / 31;
                            d2 = 31;
                        }
                        y2 = y1 - 621 ;
                    }else{
                        // For example, 1 October 2023 gives 1+273=274, then 274-79=195, then
                        // 195-186=9, so month 7, day 9, which is 1402/07/09.
                        day_from_start_of_year = day_from_start_of_year - 186;
                        if (day_from_start_of_year % 30 != 0){
                            m2 = day_from_start_of_year / 30 + 7;
                            d2 = day_from_start_of_year % 30;
                        }else{
                            m2 = day_from_start_of_year / 30 + 6;
                            d2 = 30;
                        }
                        y2 = y1 - 621 ;
                    }
                }else{
                    // Dates up to about 20 March belong to months 10–12 of the previous Persian
                    // year, counted from 10 days before 1 January (11 after 1996 when the year mod
                    // 4 is 1). For example, 15 January 2023 gives 15+0+10=25, so month 10, day 25,
                    // year 1401.
                    difdays = 10;
                    if((y1 > 1996) && (y1 % 4 == 1)) {
                        difdays = 11;
                    }
                    day_from_start_of_year = d1 + g_days_in_month[m1 - 1]+ difdays;
                    if (day_from_start_of_year % 30 != 0){
                        m2 = day_from_start_of_year / 30 + 10;
                        d2 = day_from_start_of_year % 30;
                    }else{
                        m2 = day_from_start_of_year / 30 + 9;
                        d2 = 30;
                    }
                    y2 = y1 - 622 ;
                }
            }else{
                day_from_start_of_year = d1 + j_days_in_month[m1 - 1] ;
                // In a leap year the new year starts after day-of-year 79, or 80 for years before
                // 1996.
                start_month_from_this_month = 79;

                if (y1 < 1996){
                    start_month_from_this_month = 80;
                }

                if (day_from_start_of_year > start_month_from_this_month){
                    day_from_start_of_year = day_from_start_of_year - start_month_from_this_month;
                    if (day_from_start_of_year <= 186){
                        if (day_from_start_of_year % 31 != 0){
                            m2 = day_from_start_of_year / 31 + 1;
                            d2 = day_from_start_of_year % 31;
                        }else{
                            m2 = day_from_start_of_year / 31;
                            d2 = 31;
                        }
                        y2 = y1 - 621 ;
                    }else{
                        day_from_start_of_year = day_from_start_of_year - 186;
                        if (day_from_start_of_year % 30 != 0){
                            m2 = day_from_start_of_year / 30 + 7;
                            d2 = day_from_start_of_year % 30;
                        }else{
                            m2 = day_from_start_of_year / 30 + 6;
                            d2 = 30;
                        }
                        y2 = y1 - 621 ;
                    }
                }else{
                    // The leap-year branch for months 10–12 always uses a 10-day offset.
                    day_from_start_of_year = d1 + j_days_in_month[m1 - 1]+ 10;
                    if (day_from_start_of_year % 30 != 0){
                        m2 = day_from_start_of_year / 30 + 10;
                        d2 = day_from_start_of_year % 30;
                    }else{
                        m2 = day_from_start_of_year / 30 + 9;
                        d2 = 30;
                    }
                    y2 = y1 - 622 ;
                }

            }

            this.day = d2;
            this.month = m2;
            this.year  =y2;

        }

    }

    public static String getCurrentPersianMonth(){
        Locale locale = new Locale("en_US");

        PersianCalendar pCal = new PersianCalendar();

        // Converts today's date in the device's default time zone and zero-pads the month; for
        // example, 7 becomes "07".
        return String.format(locale,"%02d" , pCal.new DateParts().month);
    }


    public static String formatPersianDate(String from_solar_calender){
        Locale locale = new Locale("en_US");

        PersianCalendar pcal = new PersianCalendar();

        PersianCalendar.DateParts dparts = pcal.new DateParts(from_solar_calender);

        Log.i("PRS","month is="+dparts.month);
            // For example, "2023/03/21" becomes "1402/01/01"; the month and day are zero-padded
            // and the year is not.
            return String.valueOf(dparts.year) + "/" +
                    String.format(locale,"%02d" , dparts.month) + "/" +
                        String.format(locale,"%02d" , dparts.day);

    }

}
