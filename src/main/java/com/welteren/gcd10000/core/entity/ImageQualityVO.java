/*
 * Groups a result string with video details (codec, quality) and audio details (codec, frequency,
 * sample, channel), all stored as Strings. The nested types are inner classes, not static ones, so
 * each instance is tied to an enclosing ImageQualityVO, and outside code must create one through
 * an outer instance.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 视频质量实体类
 *
 */
public class ImageQualityVO implements Serializable{
	
	private static final long serialVersionUID = 3636183615942705103L;

	private String result;
	
	/**
	 * Created eagerly, so getVideo returns an object on a fresh instance, while getAudio returns
	 * null until setAudio is called.
	 */
	private VideoVO video = new VideoVO();
	
	private AudioVO audio;
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	public VideoVO getVideo() {
		return video;
	}
	
	public void setVideo(VideoVO video) {
		this.video = video;
	}
	
	public AudioVO getAudio() {
		return audio;
	}

	public void setAudio(AudioVO audio) {
		this.audio = audio;
	}

	/**
	 * Serializing this also writes its enclosing ImageQualityVO, which is serializable too.
	 */
	public class VideoVO implements Serializable{

		private static final long serialVersionUID = 7797278708301758304L;
		
		String codec;
		String quality;
		public String getCodec() {
			return codec;
		}
		public void setCodec(String codec) {
			this.codec = codec;
		}
		public String getQuality() {
			return quality;
		}
		public void setQuality(String quality) {
			this.quality = quality;
		}
	}
	
	public class AudioVO implements Serializable{

		private static final long serialVersionUID = -3394170496240458100L;
		
		String codec;
		String freq;
		String sample;
	    String channel;
	    
		public String getCodec() {
			return codec;
		}
		public void setCodec(String codec) {
			this.codec = codec;
		}
		public String getFreq() {
			return freq;
		}
		public void setFreq(String freq) {
			this.freq = freq;
		}
		public String getSample() {
			return sample;
		}
		public void setSample(String sample) {
			this.sample = sample;
		}
		public String getChannel() {
			return channel;
		}
		public void setChannel(String channel) {
			this.channel = channel;
		}
	}
}
