/*
 * Plain holder for the video and audio decoder names and their implementations.
 */
package tv.danmaku.ijk.media.player;

/**
 * 
 * ijkPlayer使用的数据类，只有成员变量没有方法
 *
 */
public class MediaInfo {
	public String mVideoDecoder;
	public String mVideoDecoderImpl;
	public String mAudioDecoder;
	public String mAudioDecoderImpl;
}
