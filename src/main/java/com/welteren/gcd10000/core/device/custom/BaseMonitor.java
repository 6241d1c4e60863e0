/*
 * Base OpenGL surface view for a video monitor. It holds the device ID and channel number a view
 * is bound to, plus the current touch mode. Subclasses match incoming frames against DID and
 * mchannel.
 */
package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public abstract class BaseMonitor extends GLSurfaceView {
	public enum MODE {
		NONE, DRAG, ZOOM
	}

	/**
	 * Set to ZOOM by the zoom listener in Monitor when a zoom gesture is passed through.
	 */
	public MODE mode = MODE.NONE;// 初始状态

	public Context mContext;

	/** 绑定 */
	public String DID;

	/** 通道号 */
	public int mchannel;

	public BaseMonitor(Context context) {
		super(context);
		this.mContext = context;
	}

	public BaseMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public String getDID() {
		return DID;
	}

	public void setDID(String DID) {
		this.DID = DID;
	}

	public int getMchannel() {
		return mchannel;
	}

	public void setMchannel(int mchannel) {
		this.mchannel = mchannel;
	}

}
