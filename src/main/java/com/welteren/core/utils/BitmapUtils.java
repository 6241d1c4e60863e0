/*
 * Loads a drawable resource or an image file into a Bitmap of exactly the requested width and
 * height. A bounds-only decode reads the real size first, calculateInSampleSize picks a
 * power-of-two reduction, the second decode uses it, and createScaleBitmap stretches the result to
 * the target size and recycles the intermediate bitmap. Because the final scale ignores aspect
 * ratio, the output can be distorted.
 */
package com.welteren.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * Example: a 4000x3000 image for 400x300 gives halves of 2000x1500; the loop doubles to 2, 4
	 * and 8, then stops because 2000/8 = 250 is not above 400, so it returns 8 and decodes at
	 * 500x375. An image no larger than the request keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight; // 图片真实高度
		final int width = options.outWidth; // 图片真实宽度
		int inSampleSize = 1; // 初始化一个压缩比例

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * 根据图片真实的高宽，重新定义图片的高宽
	 * 
	 * @param bitMap 原图片Bitmap
	 * @param width 重新设置的图片宽高
	 */
	private static Bitmap createScaleBitmap(Bitmap bitMap, int width, int height) {
		Bitmap newBitmap =  Bitmap.createScaledBitmap(bitMap, width, height, false);
		// The check avoids recycling the returned bitmap when createScaledBitmap hands back the
		// source itself.
		if(bitMap != newBitmap){
			bitMap.recycle();
		}
		return newBitmap;
	}
	 
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int drawRes, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With bounds-only decoding the call returns no bitmap and only fills outWidth and
		// outHeight, which the sample-size step reads.
		options.inJustDecodeBounds = true; // true 不加载到内存
		BitmapFactory.decodeResource(res, drawRes, options);

		// 计算采样率
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// 读取图片进内存
		options.inJustDecodeBounds = false;
		// This second decode returns null when the resource cannot be decoded, and that null is
		// passed on to the caller.
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawRes, options);
		if(bitmap !=null){
			return createScaleBitmap(bitmap, reqWidth, reqHeight);
		}
		return null;
	}

	/**
	 * 加载图片
	 */
	public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// 在内存中创建bitmap对象，这个对象按照缩放大小创建的
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if(bitmap !=null){
			return createScaleBitmap(bitmap, reqWidth, reqHeight);
		}
		return null;

	}

}
