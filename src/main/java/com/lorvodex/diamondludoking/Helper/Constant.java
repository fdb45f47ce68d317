/*
 * Holds server addresses and fixed values shared across the app. display_image_result and
 * upload_image_result are computed from base_url once, when the class loads, so assigning base_url
 * later does not change them.
 */
package com.lorvodex.diamondludoking.Helper;

public class Constant {


	public static String base_url="https://game-server.example/panel_admin/";
	public static String video_path="https://game-server.example/media/intro/";
	public static String display_image_result=base_url+"upload/";
	public static String upload_image_result=base_url+"Api/uploadImageApi";
	public static String sms_base_url= "http://sms.mworldvision.com/V2/";



	/**
	 * Evaluates to 2,592,000.
	 */
	public static final int RECIPE_REFRESH_TIME = 24 * 60 * 60 * 30;

	public static final int WRITE_TIMEOUT = 60;
	public static final int READ_TIMEOUT = 60;
	public static final int CONNECTION_TIMEOUT = 60;


}
