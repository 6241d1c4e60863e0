/*
 * Preallocates an RGB_565 frame store at two bytes per pixel, so 640 by 480 gives 614400 bytes. It
 * also holds a ByteBuffer that wraps that same array and a Bitmap of the same size.
 */
package com.welteren.gcd10000.core.entity;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

public class VideoMemory
	{
		public int[] out_4para = new int[4];
		public int positionId = 0;
		public int bmpSizeInBytes;
		public byte[] out_datas;
		public ByteBuffer bmp565Buffer;
		public Bitmap bmpLast;
		public int m_width;
		public int m_height;
		public boolean bIsFirstFrame = true;
		public VideoMemory(int width,int height){
			try{
				m_width = width;
				m_height = height;
				bmpSizeInBytes = m_width*m_height*2;
				out_datas = new byte[bmpSizeInBytes];
				bmp565Buffer = ByteBuffer.wrap(out_datas);
				
				bmpLast = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.RGB_565);
			}
			catch(Exception e){
				// Failures are only logged, so later fields such as bmpLast may stay null.
				Log.e("VideoMemory", e.toString(),e);
			}
		}
	}
