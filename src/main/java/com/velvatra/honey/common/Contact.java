/*
 * Holds static, mutable default values for a contact's name, feed count, location and message.
 */
package com.velvatra.honey.common;

public class Contact {
    public static String name = "喵喵";  
    public static int feedcount = 0;  
    public static String location = "深圳";  
    public static String msg = "aaaaaaaaaaaaaaa";  

}
