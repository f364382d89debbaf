/*
 * Static settings shared across the app: server address, host and port, reserved system user ids,
 * and broadcast action names. isCustomerId and isSystemNoticeId check an id against the id arrays
 * by a linear scan with equals.
 */
package com.velvatra.honey.common;

/**
 * 默认参数
 *
 */
public class MainParameter {
	// 服务器地址
	public static String SERVER_ADDRESS = "http://203.0.113.10:80/";
	public static String HOST="203.0.113.10";
	public static String SERVERNAME="203.0.113.10";
	public static int PORT = 5222;
	// A setting (system properties) points the app at servers of this machine: the tests and the start command set it.
	static {
		SERVER_ADDRESS = System.getProperty("honey.server", SERVER_ADDRESS);
		HOST = System.getProperty("honey.host", HOST);
		SERVERNAME = System.getProperty("honey.servername", SERVERNAME);
	}
	// 默认的登陆密码
	public static String LOG_PASSWORD = "YOUR_LOG_PASSWORD";

	public static String ADMIN_ID="admin";
	public static String SYSTEM_ID="100000";
	public static String SYSTEM_ID_00="10000";
	public static String SYSTEM_ID_FAVED="100001";
	public static String SYSTEM_ID_LIKED="100002";
	public static String SYSTEM_ID_COMMENT="100003";
	public static String SYSTEM_ID_NOTICE="100004";
	
	/**
	 * The arrays hold the id strings as they are when the class loads, so later changes to the
	 * SYSTEM_ID fields do not reach them.
	 */
	public static String[] customerIds={SYSTEM_ID,SYSTEM_ID_00};
	public static String[] system_notice_rIds={SYSTEM_ID,SYSTEM_ID_FAVED,SYSTEM_ID_LIKED,SYSTEM_ID_COMMENT,SYSTEM_ID_NOTICE};
	public static boolean isCustomerId(String user_Id)
	{
		boolean isFlag=false;
		for(int i=0;i<customerIds.length;i++)
		{
			// user_Id must not be null, since equals is called on it.
			if(user_Id.equals(customerIds[i]))
			{
				isFlag=true;
				break;
			}
		}
		return isFlag;
		
	}
	
	public static boolean isSystemNoticeId(String user_Id)
	{
		boolean isFlag=false;
		for(int i=0;i<system_notice_rIds.length;i++)
		{
			if(user_Id.equals(system_notice_rIds[i]))
			{
				isFlag=true;
				break;
			}
		}
		return isFlag;
	}
	
	public static boolean isConnectCheckStart=false;
	
	public static String PCR_ACTION="com.velvatra.honey.privatechat";
	public static String MYCHATMANAGER_ACTION="com.velvatra.honey.home.mychatmanager";
	public static String RANDOMCHAT_ACTION="com.velvatra.honey.fragment_randomchat";
    public static void changeServers() {
        // Toggles between two servers. Only the exact second address switches back to the first;
        // any other value, including one set by system property, switches to the second. PORT is
        // left unchanged.
        if ( SERVER_ADDRESS.equals("http://203.0.113.11:80/") ){
            SERVER_ADDRESS = "http://203.0.113.10:80/";
            HOST="203.0.113.10";
            SERVERNAME="203.0.113.10";
        }else{
            SERVER_ADDRESS = "http://203.0.113.11:80/";
            HOST="203.0.113.11";
            SERVERNAME="203.0.113.11";
        }

    }


}
