package com.telvovan.ui.pojo;

/**
 * @category Pojo class for the audio of the day
 */
public class AudioMODPojo extends BasePojo {
	/**
	 * A single-item payload, unlike the list-valued wrappers. It stays null until set.
	 */
	private AudioDetailMODPojo Object;

	public AudioDetailMODPojo getObject() {
		return Object;
	}

	public void setObject(AudioDetailMODPojo object) {
		Object = object;
	}
}
