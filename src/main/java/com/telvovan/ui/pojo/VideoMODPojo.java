package com.telvovan.ui.pojo;

/**
 * @category Pojo class for the video of the day.
 */
public class VideoMODPojo extends BasePojo {
	/**
	 * VideoDetailMODPojo is Serializable, so this wrapper serializes together with its payload.
	 */
	private VideoDetailMODPojo Object;

	public VideoDetailMODPojo getObject() {
		return Object;
	}

	public void setObject(VideoDetailMODPojo object) {
		Object = object;
	}
}
