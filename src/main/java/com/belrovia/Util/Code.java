/*
 * Defines the int codes 100 through 118, one per name, with no value repeated. Because results are
 * told apart by comparing these numbers, a new code should take the next unused value, 119, rather
 * than reuse one.
 */
package com.belrovia.Util;

public class Code {

	public static final int WRITE_WORD_REQUEST = 100;
	// 充值请求码
	public static final int RECHARGE_REQUEST = 101;
	// 编辑个人信息请求码
	public static final int EDIT_USERINFO_REQUEST = 102;
	// 积分列表请求码
	public static final int SCORE_LIST_SEARCH_REQUEST = 103;
	//挤座
	public static final int CROWDING_LIST_SEARCH_REQUEST=104;
	// 书单列表请求码
	public static final int BOOK_LIST_SEARCH_REQUEST = 105;
	// 书单发布请求码
	public static final int BOOK_LIST_PUBINFO_REQUEST = 106;
	
	/**
	 * From here the values continue the same gap-free sequence, so every number from 100 to 118 is
	 * already taken.
	 */
	public static final int SMS_ACTIVITY_REQUEST = 107;
	public static final int PAY_ACTIVITY_REQUEST = 108;
	public static final int COMMENT_ACTIVITY_REQUEST = 109;
	public static final int ZXING_ACTIVITY_REQUEST = 110;  //二维码扫描
	public static final int SYSTEM_CAMERA_REQUEST = 111;  //相机
	public static final int SYSTEM_PHOTO_REQUEST = 112;  //手机相册
	public static final int BIND_PHONE_REQUEST = 113;//绑定手机
	public static final int LOGIN_REQUEST = 114;    //登陆
	public static final int DYNAMIC_COMMENT_REQUEST = 115;    //动态评论
	public static final int REGISTER_ACTIVITY_REQUEST=116;    //注册
	public static final int FORGET_PASSWORD_REQUEST=117;    //忘记密码
	public static final int RESET_PASSWORD_REQUEST=118; //重置密码
}
