/*
 * Static, stateless helpers that turn raw strings and numbers into display text and back. They
 * cover date pattern conversion, currency and grouped-number formatting, name shortening, title
 * casing, null and empty normalisation, and "time ago" text. FormatNumber and ConvertTexttoNumber
 * strip grouping commas with RemoveComma before parsing.
 */
package com.fenvavex.app.Libraries.Others;

import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class text_formatting {

    // converts date from one format to another
    public static String ConvertDateFormat(String date, String from_format, String to_format) {

        // Both patterns use SimpleDateFormat in the default locale; if parsing fails the exception
        // is printed and this empty string is returned.
        String finalDate = "";

        try {

            SimpleDateFormat originalFormat = new SimpleDateFormat(from_format);
            SimpleDateFormat targetFormat = new SimpleDateFormat(to_format);

            Date date2 = originalFormat.parse(date);
            finalDate = targetFormat.format(date2);

        } catch (Exception e) {

            System.out.println(e);
        }


        return finalDate;
    }

    /**
     * Text must be a plain decimal; e.g. "1234.5" gives "1,234.50" with default-locale separators,
     * and text that already contains commas throws NumberFormatException.
     */
    public static String FormatCurrency(String text) {

        if (text.length() > 0) {

            Double number = Double.parseDouble(text);
            return String.format("%,.2f", number);
        } else {

            return "0.00";
        }
    }

    public static String FormatCurrency(double number) {

        // Zero returns the literal "0.00"; any other value uses the same grouped, two-decimal
        // pattern.
        if (number != 0) {

            return String.format("%,.2f", number);
        } else {

            return "0.00";
        }
    }

    /**
     * Same as FormatCurrency but rounded to whole units, e.g. "1500.6" gives "1,501".
     */
    public static String FormatCommission(String text) {

        if (text.length() > 0) {

            Double number = Double.parseDouble(text);
            return String.format("%,.0f", number);
        } else {

            return "0";
        }
    }


    /**
     * Null or empty gives "". The value is rounded by DecimalFormat "#0" with half-even rounding,
     * so 2.5 becomes 2 and 3.5 becomes 4; it is then regrouped, e.g. "12345.7" gives "12,346".
     */
    public static String FormatNumber(String text) {

        if (text == null)
            return "";

        if (text.length() > 0) {

            double amount = Double.parseDouble(text);
            String doubleString = new DecimalFormat("#0").format(amount);
            long number = Long.parseLong(RemoveComma(doubleString));
            return String.format("%,d", number);
        } else {

            return "";
        }
    }

    public static String FormatNumber(double amount) {

        // Same half-even rounding and grouping as the String overload, for a double.
        String doubleString = new DecimalFormat("#0").format(amount);
        long number = Long.parseLong(RemoveComma(doubleString));
        return String.format("%,d", number);
    }


    //+++++++++++++ Remove the comma on the number
    public static String RemoveComma(String text) {

        // Removes every comma, e.g. "1,234,567" gives "1234567"; an empty string stays empty.
        if (text.length() > 0) {

            return text.replace(",", "");
        } else {

            return "";
        }
    }


    /**
     * After every "- " is removed, a multi-word name becomes its first word plus the last word's
     * initial, e.g. "Ann Lee Moss" gives "Ann M.". A last word starting with "(" is dropped, so
     * "Ann (admin)" gives "Ann", and a single word is returned unchanged.
     */
    public static String FirstName(String text) {

        String NewText = text.replace("- ", "");
        int found = NewText.indexOf(' ');

        if (found > -1) {

            String LastName = NewText.substring(NewText.lastIndexOf(" ") + 1);
            String Name = NewText.substring(0, found).trim();

            if (LastName.length() > 0) {

                String initial = String.valueOf(LastName.charAt(0));
                if (initial.equals("(")) {

                    LastName = "";
                } else {

                    LastName = String.valueOf(LastName.charAt(0)) + ".";
                }
            }


            String middle = LastName.length() > 0 ? " " + LastName : "";
            return Name + middle;
        }

        return NewText;
    }


    /**
     * Same dash removal, but returns only the text before the first space.
     */
    public static String FirstName2(String text) {

        String NewText = text.replace("- ", "");
        int found = NewText.indexOf(' ');

        if (found > -1) {


            return NewText.substring(0, found).trim();
        }

        return NewText;
    }

    /**
     * Lowercases everything, then capitalises the first letter or digit after each
     * non-alphanumeric character: "hELLO-wORLD 2x" gives "Hello-World 2x".
     */
    public static String toTitleCase(String str) {

        StringBuilder sb = new StringBuilder(str.length());
        boolean space = true;
        for (char c : str.toLowerCase().toCharArray()) {
            if (!Character.isLetterOrDigit(c)) {
                space = true;
            } else if (space) {
                c = Character.toTitleCase(c);
                space = false;
            }
            sb.append(c);

        }
        return sb.toString();
    }


    public static String rchar(String text) {

        // Doubles every single quote, as in SQL string literals: "it's" becomes "it''s".
        return text.replace("'", "''");
    }


    public static boolean isStringEmpty(CharSequence text) {
        // Only null or zero length counts as empty; whitespace-only text does not.
        if (text == null || text.length() == 0) {
            return true;
        } else {

            return false;
        }
    }


    public static boolean isStringHasSpace(CharSequence text) {

        // Checks for the space character only; tabs and other whitespace do not count.
        return (text.toString().contains(" "));
    }

    public static boolean TripleCombi(String value) {

        // True only for the ten strings where one digit repeats three times with hyphens, e.g.
        // "7-7-7"; "777" or "7-7-8" give false.
        switch (value) {

            case "0-0-0":
            case "1-1-1":
            case "2-2-2":
            case "3-3-3":
            case "4-4-4":
            case "5-5-5":
            case "6-6-6":
            case "7-7-7":
            case "8-8-8":
            case "9-9-9":
                return true;

            default:
                return false;
        }
    }


    // check the text if it is null or empty then convert into zero
    public static double ConvertTexttoNumber(CharSequence text) {

        if (text == null || text.length() == 0) {
            return 0;
        } else {

            // Commas are stripped first, so "1,250.5" gives 1250.5.
            return Double.parseDouble(RemoveComma(text.toString()));
        }
    }


    // check the text if it is null or "null" then convert into zero
    public static String isNull(String text) {

        // The literal text "null", as JSON values can arrive, is treated like a real null; an
        // empty string is returned as is.
        if (text == null || text.equals("null")) {
            return "0";
        } else {

            return text;
        }
    }


    // Get the length of the textview
    public static int TextViewLength(TextView textView) {

        if (textView.getText() == null || textView.getText().toString().length() == 0) {
            return 0;
        } else {

            return textView.getText().toString().length();
        }
    }


    // check the text if it is null or empty then convert into an empty string
    public static String ConvertTexttoString(CharSequence text) {

        if (text == null || text.length() == 0) {
            return "";
        } else {

            return text.toString();
        }
    }

    // Display how long ago the start time was, relative to the given current time
    public static String CovertTimeToTextAgo(String dayDatestarted, String dayDatenow) {


        String timeago = null;

        try {


            // Both inputs must match this pattern; on a parse failure null is returned. The
            // duration is truncated into the largest unit under its limit: seconds under 60,
            // minutes under 60, hours under 24, days under 7.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = sdf.parse(dayDatestarted);
            Date endDate = sdf.parse(dayDatenow);

            long duration = endDate.getTime() - startDate.getTime();

            long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
            long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
            long diffInHours = TimeUnit.MILLISECONDS.toHours(duration);
            long diffInDays = TimeUnit.MILLISECONDS.toDays(duration);

            // If the start is after now the duration is negative and this branch is taken, e.g.
            // "-5 second ago..".
            if (diffInSeconds < 60) {

                timeago = diffInSeconds + (diffInSeconds < 2 ? " second " : " seconds ") + "ago..";
            } else if (diffInMinutes < 60) {

                timeago = diffInMinutes + (diffInMinutes < 2 ? " minute " : " minutes ") + "ago..";
            } else if (diffInHours < 24) {

                timeago = diffInHours + (diffInHours < 2 ? " hour " : " hours ") + "ago..";
            } else if (diffInDays < 7) {

                timeago = diffInDays + (diffInDays < 2 ? " day " : " days ") + "ago..";
            } else if (diffInDays >= 7) {

                // Beyond a week, fixed 360-day years and 30-day months are used: 400 days gives 1
                // year, 45 days gives 1 month, 20 days gives 2 weeks.
                if (diffInDays > 360) {

                    long total = diffInDays / 360;
                    timeago = total + (total < 2 ? " year " : " years ") + "ago..";
                } else if (diffInDays > 30) {

                    long total = diffInDays / 30;
                    timeago = total + (total < 2 ? " month " : " months ") + "ago..";
                } else {

                    long total = diffInDays / 7;
                    timeago = total + (total < 2 ? " week " : " weeks ") + "ago..";
                }
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeago;
    }


}
