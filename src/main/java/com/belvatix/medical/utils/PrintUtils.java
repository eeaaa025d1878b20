/*
 * Builds a urine test report on the shared printer connection PrintService.pl as one fixed
 * sequence of writes, alternating raw control byte sequences with printText calls. The report has
 * a title, the patient's name, sex and age from Globe.defaultPersonModle, a report number, a
 * four-column table with one row per DataModle, a signature line, the time of printing and a
 * closing note. Control sequences are written as spaced hex strings and turned into bytes by
 * hexStringToBytes. getAge derives the age from the stored birth date. Nothing is buffered, so the
 * order of the calls is the order on paper.
 */
package com.belvatix.medical.utils;

import android.util.Log;

import com.qs.helper.printer.PrintService;
import com.belvatix.medical.modle.DataModle;
import com.belvatix.medical.modle.Globe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrintUtils {

    public static void print(List<DataModle> dataModles, int uid) throws Exception {
        // The report number is 2*uid+88888, so uid 5 prints 88898; it is computed fresh on each
        // call and never stored.
        int no=2*uid+88888;
        byte[] bt1 = "尿液检测报告单".getBytes("GBK");
        PrintService.pl.write(new byte[]{0x1b, 0x33, (byte) 35});
        PrintService.pl.write(hexStringToBytes("1B 61 01 1D 21 11"));
        PrintService.pl.printText("尿液检测报告单");
        PrintService.pl.printText("\n");

        PrintService.pl.write(hexStringToBytes("1D 21 00"));
        PrintService.pl.write(hexStringToBytes("1B 61 00"));
        PrintService.pl.printText("姓名："+ Globe.defaultPersonModle.getName());
        PrintService.pl.write(hexStringToBytes("1B 5c 3c 00"));
        // Prints 男 only when getSex() returns exactly 1; any other value, including unset ones,
        // prints 女.
        PrintService.pl.printText("性别："+(1==Globe.defaultPersonModle.getSex()?"男":"女"));
        PrintService.pl.write(hexStringToBytes("1B 5c 3c 00"));
        // getAge runs after the name and sex have already been sent, so a birth string that fails
        // to parse throws out of print with the header partly printed.
        PrintService.pl.printText("年龄："+getAge());
        PrintService.pl.printText("\n");
        PrintService.pl.printText("检验单号："+no);
        PrintService.pl.printText("\n");
        PrintService.pl.printText("------------------------------------------------");
        PrintService.pl.printText("名称");
        PrintService.pl.write(hexStringToBytes("1B 5c 5a 00"));
        PrintService.pl.printText("单位");
        PrintService.pl.write(hexStringToBytes("1B 5c 5a 00"));
        PrintService.pl.printText("结果");
        PrintService.pl.write(hexStringToBytes("1B 5c 5a 00"));
        PrintService.pl.printText("参考范围");
        PrintService.pl.printText("\n");
        PrintService.pl.printText("------------------------------------------------");

        //data
        for (int i=0;i<dataModles.size();i++){
            DataModle modle=dataModles.get(i);
            // Each row starts with its own newline, so rows sit below the header divider; an empty
            // list prints the header and dividers with no rows.
            PrintService.pl.printText("\n");
            PrintService.pl.printText(modle.getName());
            // A different fixed control sequence follows the name, unit and value, and the same
            // three sequences repeat for every row.
            PrintService.pl.write(hexStringToBytes("1B 24 8e 00"));
            PrintService.pl.printText(modle.getUnit());
            PrintService.pl.write(hexStringToBytes("1B 24 19 01"));
            PrintService.pl.printText(modle.getValue());
            PrintService.pl.write(hexStringToBytes("1B 24 a5 01"));
            PrintService.pl.printText(modle.getStandard_value());
        }

        PrintService.pl.printText("\n");
        PrintService.pl.printText("------------------------------------------------");
        PrintService.pl.printText("\n");
        PrintService.pl.printText("\n");

        PrintService.pl.printText("\n");
        PrintService.pl.printText("\n");
        PrintService.pl.write(hexStringToBytes("1D 21 00"));
        PrintService.pl.printText("医生签字:");
        PrintService.pl.printText("\n");

        PrintService.pl.printText("------------------------------------------------");
        PrintService.pl.printText("\n");

        // The test time is the moment of printing, passed to CommonUtil.formatTime in seconds
        // rather than milliseconds.
        PrintService.pl.printText("检测时间："+ CommonUtil.formatTime(System.currentTimeMillis()/1000));
        PrintService.pl.printText("\n");
        PrintService.pl.printText("本报告检测结果仅供参考");
        PrintService.pl.printText("\n");
        PrintService.pl.printText("\n");
        PrintService.pl.printText("\n");
        PrintService.pl.printText("\n");
        PrintService.pl.printText("\n");
    }

    /**
     * Turns space-separated two-digit hex tokens into one byte each: "1B 5c" becomes "1b 5c" and
     * then 0x1b and 0x5c. Only the first two characters of a token are read, a shorter token
     * throws ArrayIndexOutOfBoundsException, and a character outside 0-9a-f maps to -1 in
     * charToByte, which sets the high bits of the combined byte.
     */
    private static byte[] hexStringToBytes(String hexString) {
        // Lowercasing first lets charToByte search only lowercase digits, so "1B" and "1b" give
        // the same byte.
        hexString = hexString.toLowerCase();
        // Separators must be single spaces; two spaces in a row make an empty token, which fails
        // on hexChars[0].
        String[] split = hexString.split(" ");
        final byte[] byteArray = new byte[split.length];
        for (int i = 0; i < split.length; i++) {
            char[] hexChars = split[i].toCharArray();
            byteArray[i] = (byte) ((charToByte(hexChars[0]) << 4) | charToByte(hexChars[1]));
            // Every byte is logged at error level as a signed decimal, so 0x8e appears as -114.
            Log.e("TAG+bytes[i]", byteArray[i] + "");
        }
        return byteArray;
    }
    private static byte charToByte(char c) {
        // The index of the character in the digit string is its value: 'c' gives 12.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * Parses the birth string as yyyy-MM-dd, throwing ParseException if it does not match, and
     * returns the whole years elapsed up to now.
     */
    private static int getAge() throws Exception{
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd");
        Date bir=format1.parse(Globe.defaultPersonModle.getBirth());

        if (cal.before(bir)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }

        // Today's fields must be read before cal is reset to the birth date below, or both sets of
        // fields would come from the birth date.
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(bir);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // The year difference drops by one until the birthday is reached this year: with a
        // difference of 24, birth on day 15 and today on day 10 of the same month, the result is
        // 23.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;
            }else {
                age--;
            }
        }
        return age;
    }


}
