/*
 * Lets the player pick an image from the gallery and hands a processed copy to Unity as a file
 * path. The caller starts a pick with OpenGalleryForImage or OpenGalleryForIcon, then passes its
 * activity results to OnActivityResult, which routes them by request code. A picked image is
 * scaled down to fit 800x600 and saved. A picked icon first goes through a square 256-pixel crop,
 * and the path of the crop's output file is kept in a static field between PhotoZoom and the crop
 * result. Both flows end as a JPEG at Textures/temp.jpg in the app's files directory, reported by
 * E_CUSTOM_IMAGE_RESPONSE or E_CUSTOM_ICON_RESPONSE.
 */
package com.midenor.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CInteractivePhoto {
	/**
	 * PhotoZoom sets this path, and it is read when the crop result arrives. It stays empty until
	 * a crop has been started.
	 */
	private static String PATH_CROP_TEMP_IMAGE = "";
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * Compared with the result code, not a request code. The value 0 is what Android reports for a
	 * cancelled activity.
	 */
	public static final int NONE = 0;
	/**
	 * Request codes passed to startActivityForResult. OnActivityResult uses them to choose the
	 * processing step.
	 */
	public static final int CUSTOM_ICON = 1204;
	public static final int CUSTOM_IMAGE = 1205;
	public static final int CUSTOM_ICON_ZOOM = 1206;
	public static final int CUSTOM_TAK_PHOTO = 1203;
	
	public static final int MAX_IMAGE_WIDHT = 800;
	public static final int MAX_IMAGE_HEIGHT = 600;
	public static final int MAX_ICON_SIZE = 256;
	
	
	/**
	 * Scales the bitmap to fit within max_width by max_height, keeping the aspect ratio and never
	 * enlarging it. The height ratio is capped at 1 and applied to both sides, and if the width
	 * still exceeds its limit, both sides shrink again. With limits of 800x600, a 1600x1200 bitmap
	 * gets ratio 0.5 and becomes 800x600. A 2000x500 bitmap gets ratio 1, then shrinks to width
	 * 800 and height 200.
	 */
	public Bitmap FixBitmap(Bitmap bitmap,final int max_width,final int max_height) {
		int bt_width = bitmap.getWidth();
		int bt_height = bitmap.getHeight();	
		
		float source_height = bt_height;
		float force_height = source_height;
		
		float source_width = bt_width;
		float force_width = source_width;
		
		// 只改变太大的图片
		float mRateHeight = Math.min(max_height/force_height,1);
		float mRateWidth = mRateHeight;
		float mRealHeight = force_height * mRateHeight;
		float mRealWidth = force_width * mRateWidth;
		if(mRealWidth > max_width) {
			// 需要重新调整一下
			float _RelateRate = max_width / mRealWidth;
			mRealHeight = _RelateRate * mRealHeight;
			mRealWidth = max_width;
		}
		
		
		// 定义预转换成的图片的宽度和高度
		float newWidth = mRealWidth;
		float newHeight = mRealHeight;

		// 计算缩放率，新尺寸除原始尺寸
		float scaleWidth = newWidth / source_width;
		float scaleHeight = newHeight / source_height;

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);

		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bt_width, bt_height, matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * Returns the directory with a trailing slash, creating it if needed, so callers can append a
	 * file name.
	 */
	public String GetImageCachePath(Activity parse_instance) {
		Context mContext = parse_instance.getApplication();
		String mOutputPath = mContext.getFilesDir().getAbsolutePath() + "/Textures/";
		File temp_image_file = new File(mOutputPath); 
		if(!temp_image_file.exists()) {
			temp_image_file.mkdirs();
		}
		return mOutputPath;
	}
	
	/**
	 * For a URI with no scheme or a file URI, returns its path part. For a content URI, returns
	 * the DATA column of the first row. Returns null for any other scheme or when the query gives
	 * no cursor.
	 */
	public String GetImagePath(Activity parse_instance,Uri uri) { 
		if(uri == null) {
			return null;
		}
        String path = null;  
        String scheme = uri.getScheme();  
        if (scheme == null)  
            path = uri.getPath();  
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {  
            path = uri.getPath();  
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {  
            String[] proj = { MediaStore.Images.Media.DATA };  
            ContentResolver mContentResolver = parse_instance.getContentResolver();
            Cursor cursor = mContentResolver.query(uri, proj, null, null, null);  
            if (null != cursor) {  
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
                cursor.moveToFirst();  
                path = cursor.getString(column_index);  
                cursor.close();  
            }  
        }
        return path;  
	}
	
	/**
	 * No resizing is done here; the size relies on the outputX and outputY set for the crop. On
	 * any failure the exception is logged and Unity gets no response.
	 */
	protected void HandleCustonIcon(Activity parse_instance,Uri received_uri) {
		if(received_uri == null) {
			return;
		}
	    Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(parse_instance.getContentResolver(), received_uri);
			String temp_path = GetImageCachePath(parse_instance) + "temp.jpg";
			SaveBitmap(bitmap,temp_path);
			AppCommon.SendMsgToUnity("E_CUSTOM_ICON_RESPONSE",temp_path);
		} catch (Throwable e) {
			Logger.Exception(e);
		}
	}
	
	protected void HandleCustonImage(Activity parse_instance,Uri received_uri) {
		if(received_uri == null) {
			return;
		}
	    Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(parse_instance.getContentResolver(), received_uri);
			Bitmap fixedBitmap = FixBitmap(bitmap,MAX_IMAGE_WIDHT,MAX_IMAGE_HEIGHT);
			// Images and icons share one output file, so each response overwrites the previous
			// file.
			String temp_path = GetImageCachePath(parse_instance) + "temp.jpg";
			SaveBitmap(fixedBitmap,temp_path);
			AppCommon.SendMsgToUnity("E_CUSTOM_IMAGE_RESPONSE",temp_path);
		} catch (Throwable e) {
			Logger.Exception(e);
		}
	}
	
	public void OnActivityResult(Activity parse_instance,int requestCode,int resultCode,Intent data) {
		// Cancelled results are ignored, and any other result code is processed.
		if(resultCode == NONE)
			return;
		if(CUSTOM_IMAGE == requestCode) {
			Logger.Log("IN CUSTOM_IMAGE");
			if (data == null) {
				return;
			}
	        Uri uri = data.getData();
	        HandleCustonImage(parse_instance,uri);
		}
		// 处理裁剪图片
		if(CUSTOM_ICON == requestCode) {
			Logger.Log("IN CUSTOM_ICON");
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			// Starts the crop step, whose result comes back with the code CUSTOM_ICON_ZOOM.
			PhotoZoom(parse_instance,uri);
		}
		// 处理自定义图标
		if(CUSTOM_ICON_ZOOM == requestCode) {
			if (data == null) {
				return;
			}
			Logger.Log("PhotoZoom FINISTH");
			File crop_image = new File(PATH_CROP_TEMP_IMAGE);
			// PhotoZoom deletes any old crop file first, so if the file exists here, this crop
			// just wrote it.
			if(crop_image.exists()) {
				Uri uri = Uri.parse("file:///" + PATH_CROP_TEMP_IMAGE);
				HandleCustonIcon(parse_instance,uri);
			}
		}
	}
	
	public void SaveBitmap(Bitmap bitmap, String pathName) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(pathName);
		} catch (FileNotFoundException e) {
			Logger.Exception(e);
		}
		// Writes the bitmap as a JPEG at quality 75, replacing any existing file at pathName.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
		try {
			fos.flush();
		} catch (IOException e) {
			Logger.Exception(e);
		}
		try {
			fos.close();
		} catch (IOException e) {
			Logger.Exception(e);
		}
	}
	
	/**
	 * The two gallery picks differ only in their request code, and that code decides whether the
	 * result is cropped or resized.
	 */
	public void OpenGalleryForIcon(Activity parse_instance) {
		Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                IMAGE_UNSPECIFIED);  
        parse_instance.startActivityForResult(intent, CUSTOM_ICON);
	}
	
	public void OpenGalleryForImage(Activity parse_instance) {
		Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                IMAGE_UNSPECIFIED);  
        parse_instance.startActivityForResult(intent, CUSTOM_IMAGE);
	}
	
	protected void PhotoZoom(Activity parse_instance,Uri uri) {
		if(uri == null) {
			return;
		}
        // 裁剪图片意图
        PATH_CROP_TEMP_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/corp_temp_cache.jpg";
        File temp_crop_file = new File(PATH_CROP_TEMP_IMAGE);
        // Removing the stale file lets OnActivityResult tell whether this crop produced any
        // output.
        if(temp_crop_file.exists()){
		temp_crop_file.delete();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // Asks for a 1:1 crop scaled to MAX_ICON_SIZE on each side, written to the file at
        // PATH_CROP_TEMP_IMAGE.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", MAX_ICON_SIZE);
        intent.putExtra("outputY", MAX_ICON_SIZE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + PATH_CROP_TEMP_IMAGE));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        parse_instance.startActivityForResult(intent, CUSTOM_ICON_ZOOM);
        Logger.Log("Start PhotoZoom");
    }
	
	/**
	 * Asks the camera to write its photo to temp.jpg at the root of external storage, and tags the
	 * result with CUSTOM_TAK_PHOTO.
	 */
	public void TakePhoto(Activity parse_instance) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的存储路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
		new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		parse_instance.startActivityForResult(intent, CUSTOM_TAK_PHOTO);
	}
}
