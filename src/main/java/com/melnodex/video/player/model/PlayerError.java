package com.melnodex.video.player.model;

public enum PlayerError {
	/** 文件未找到 */
	File_NotFound,

	/** 文件类型不支持 */
	FileType_NotSupported,

	/** 重试错误 */
	Retry_Error,

	/** 播放器错误 */
	MediaPlayer_Error,

	/** 网络异常错误 */
	Network_Error,

	/** SD卡错误 */
	SD_Error,
	
	/** 存储空间不足 */
	Not_Enough_Space
}
