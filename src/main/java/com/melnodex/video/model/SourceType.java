/*
 * Lists data source types with string codes; parse returns Melnodex for null, "melnodex" or any
 * unrecognized code.
 */
package com.melnodex.video.model;

/**
 * @brief 数据来源类型
 */
public enum SourceType {
	Melnodex("melnodex"),
	Web("web"),
	Iqiyi("iqiyi"),
	Youku("youku"),
	Other("other");

	private String mCode = "melnodex";

	private SourceType(String code) {
		mCode = code;
	}

	public String getCode() {
		return mCode;
	}

	public static SourceType parse(String code) {
		if ("youku".equals(code)) {
			return Youku;
		}else if ("web".equals(code)) {
			return Web;
		}else if ("iqiyi".equals(code)) {
			return Iqiyi;
		}else if("other".equals(code)){
			return Other;
		}
		return Melnodex;
	}
}
