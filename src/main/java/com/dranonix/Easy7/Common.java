package com.dranonix.Easy7;

/**
 * Shared objects of the video screens.
 */
public class Common {
	private static final Common sInstance = new Common();

	/** The live view screen now open. */
	public Show_Video_View ShowVideoView;

	private VView m_ViewObject1;

	public static Common GetInstance() {
		return sInstance;
	}

	/** The video view that is playing. */
	public VView getViewObject1() {
		return m_ViewObject1;
	}

	public void setViewObject1(VView view) {
		m_ViewObject1 = view;
	}
}
