/*
 * Derives strings from MD5 digests: getMessage hashes a reversed, digit-scrambled message, getSign
 * joins slices of two time-salted digests, and getUserId maps Globe.userid to another number.
 */
package com.belvatix.medical.utils;

import com.belvatix.medical.modle.Globe;

import java.security.MessageDigest;

public class SafeUtils {

    public static String channel = "android";//渠道名

    /**
     * 字符替换后取MD5摘要
     *
     * @param message
     * @return
     */
    public static String getMessage(String message) {
        // None of the replacement letters is a digit, so the replacements never chain: "1203"
        // reverses to "3021", then becomes "ADCF".
        message = new StringBuffer(message).reverse().toString().replaceAll("3", "A").replaceAll("7", "B").replaceAll("2","C").replaceAll("0", "D").replaceAll("6", "E").replaceAll("1", "F").replaceAll("9", "G").replaceAll("8", "H").replaceAll("4", "I").replaceAll("5", "J");
        String result = "";
        try {
            //MD5加密  
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = messageDigest.digest(message.getBytes());
            //十六进制字符  
            result = HexDump.toHex(md5Bytes);
        } catch (Exception e) {

        }
        return result;
    }


    public static String getSign(long time){
        String head="";
        String foot="";
        try {
            MessageDigest md5=MessageDigest.getInstance("MD5");
            head=HexDump.toHex(md5.digest(("SIGN_SALT_PLACEHOLDER"+time).getBytes())).substring(12,30);
            // Both digests use the same time; characters 12-29 of the first hex string are joined
            // with 12-25 of the second, 18 plus 14 characters.
            foot=HexDump.toHex(md5.digest((channel+time).getBytes())).substring(12,26);
        }catch (Exception e){

        }
        return head+foot;
    }

    public static int getUserId(){
        if (0==Globe.userid){
            return 0;
        }
        // Id 5 gives 2*5+8888 = 8898, while an unset id of 0 stays 0.
        return 2*Globe.userid+8888;
    }
}
