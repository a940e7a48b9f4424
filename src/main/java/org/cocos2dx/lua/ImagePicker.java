/*
 * Serves the Lua side with native screens: camera or album picture, crop, QR code creation and
 * scanning, address search, phone calls and payment, each started on AppActivity.s_instance.
 * Results come back through onActivityResult, which dispatches on the request code. The picture
 * flow runs takePhoto or takeAlbum, then startPhotoZoom, then cutPhoto and saveBitmap, and finally
 * calls Native.onPictureFinished in Lua. The QR flow runs createQRcode, then createQRBitmap and
 * saveQRBitmap, and calls Native.onQRcodeFinished. The picture and QR flows share s_storeName, so
 * a later call before a flow finishes changes where that flow's file is written.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.jiuqu.netbar.alipayapi.AlipayActivity;
import com.jiuqu.netbar.gdapi.PoiKeywordSearchActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ImagePicker{
    
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * flow needs a distinct value.
     */
    private final static int REQUEST_CODE_TAKE_PHOTO = 0; 
    private final static int REQUEST_CODE_USER_ALBUM = 1; 
    private final static int REQUEST_CODE_CUT_PHOTO = 2; 
    private final static int REQUEST_CODE			= 10;
    private final static int REQUEST_CODE_SEARCH	= 11;
    private final static int REQUEST_CODE_PHONE	=	12;
    private final static int REQUEST_APLI_PAY = 13;
    public int RESULT_OK = 161;
    
    /**
     * Target path shared by the photo, album and QR flows. The last caller sets it, and saveBitmap
     * or saveQRBitmap later writes there.
     */
    private static String s_storeName = "";
    /**
     * MediaStore row created by takePhoto for the camera to fill; onActivityResult either crops it
     * or deletes it.
     */
    private static Uri s_photoUri;
    
    public static void takePhoto(String _storeName){  
    	s_storeName = _storeName;
    	Log.e("takePhoto===",s_storeName);
        // The camera only starts when external storage is mounted; otherwise a toast is shown and
        // this flow never reaches onActivityResult.
        if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {//判断内存卡存在  
              
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用照相机  
            //指定路径
            ContentValues values = new ContentValues();
            // Inserting empty ContentValues creates a new image row, and its URI goes in as
            // EXTRA_OUTPUT, so the camera writes the full picture into that row.
            s_photoUri = AppActivity.s_instance.getContentResolver().insert(
	    				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            
            intent.putExtra(MediaStore.EXTRA_OUTPUT,  
            		s_photoUri);  
            AppActivity.s_instance.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);  
        } else {  
            Toast.makeText(AppActivity.s_instance, "SD卡不存在",Toast.LENGTH_LONG).show(); 
        }  
    }  
	
	public static void takeAlbum(String _storeName){
		s_storeName = _storeName;
		Log.e("takeAlbum===",s_storeName);
		// setAction on the next lines replaces ACTION_PICK with ACTION_GET_CONTENT; doPhoto
		// handles the reply, which may be a content URI or a bitmap extra.
		Intent intent_AlbumSelect = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		intent_AlbumSelect.setType("image/*");  
		intent_AlbumSelect.setAction(Intent.ACTION_GET_CONTENT);  
		intent_AlbumSelect.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
		AppActivity.s_instance.startActivityForResult(intent_AlbumSelect, REQUEST_CODE_USER_ALBUM); 
	}
	
	 /**
	  * Routes by requestCode: the camera goes straight to startPhotoZoom, the album goes through
	  * doPhoto, the crop goes to cutPhoto, and scan and search send their string to Lua as JSON
	  * through javaCallLua. Any other code, including REQUEST_CODE_PHONE, does nothing.
	  */
	 public static void onActivityResult(int requestCode, int resultCode, Intent data) {  
		 	Log.e("onActivityResult===","1");
	        // Only the camera, scan and search cases look at resultCode.
	        switch (requestCode) {  
	        //extern function RequestCode = 0
			
	        case REQUEST_CODE_TAKE_PHOTO: //call startPhotoZoom
	            if (resultCode != Activity.RESULT_OK) {
	            	// No picture was taken, so the empty row made for the camera is removed.
	            	AppActivity.s_instance.getContentResolver().delete(s_photoUri, null, null);
	            	break;
	            }
	            startPhotoZoom(s_photoUri);
	            break;  
	        // RequestCode = 1 
	        case REQUEST_CODE_USER_ALBUM:  //call doPhoto
	        	doPhoto(data);
	            break;  
	  
	        //extern function RequestCode = 2
	        case REQUEST_CODE_CUT_PHOTO: //call cutPhoto
	            cutPhoto(data);  
	            break;  
	        
			case REQUEST_CODE:
				Log.e("resultCode===", "" + resultCode);

				// 处理扫描结果（回传给Lua）
				if (resultCode == Activity.RESULT_OK) {
					// data is read only after RESULT_OK; the scanner's text is read from the extra
					// key qr_scan_result.
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("qr_scan_result");
					Log.e("scanResult===", scanResult);
					// The text is escaped before it is placed between the quotes, so a value such
					// as a"b keeps the JSON string well formed.
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javaCallLua",String.format("{\"fn\":\"HallView.onScanQRCodeBack\",\"params\":{\"result\":\"%s\"}}", jsonEscape(scanResult)));
				}
				break;
			case REQUEST_CODE_SEARCH:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					// The search screen's answer is read from the same extra key as the scanner's.
					String addResult = bundle.getString("qr_scan_result");
					Log.e("addResult====", addResult);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javaCallLua",String.format("{\"fn\":\"AddressView.onSearchAddressBack\",\"params\":{\"result\":\"%s\"}}", jsonEscape(addResult)));
				}
				break;

	        }  
	          
	    } 

	 // 转义JSON字符串中的特殊字符
	 private static String jsonEscape(String s)
	 {
		 // Null is returned unchanged.
		 if (s == null)
		 {
			 return s;
		 }
		 // Backslashes are doubled first so that the backslashes added for quotes and line breaks
		 // are not doubled again; for example say "hi" becomes say \"hi\".
		 return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	 }

	 /**
	  * Uses the picked item's URI when there is one. Otherwise it takes a bitmap from the data
	  * extra, stores it as a new MediaStore image and crops that. A null intent, or one with
	  * neither a URI nor extras, does nothing.
	  */
	 public static void doPhoto(Intent data)  //call startPhotoZoom
	 {
		 if(data != null)
	     {
			Uri uri = data.getData();
	     	 if(uri != null)
			 {
				   startPhotoZoom(uri);  
			 }
			 else
			 {
				   Bundle bd = data.getExtras();
	     	        if(bd != null)
	     	        {
	     	           Bitmap bm = (Bitmap) bd.get("data");
		     		  uri = Uri.parse(MediaStore.Images.Media.insertImage(AppActivity.s_instance.getContentResolver(),
		     			           bm, null, null));
		     		   startPhotoZoom(uri);  
		     		  return;
	     	        }				  
			 } 
	     }
		 
	 }
	 
      
    public static void startPhotoZoom(Uri uri) {
        // Asks an app that handles the camera crop action for a square 1:1 crop, scaled to 300x300
        // PNG and written to head.png in the external storage root instead of being returned in
        // the intent; cutPhoto reads that same file.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 300);  
        intent.putExtra("outputY", 300);  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());  
        intent.putExtra("return-data", false);//若为false则表示不返回数据  
        File file=new File(Environment.getExternalStorageDirectory(), "head.png");  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        AppActivity.s_instance.startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
    }  
    
    /**
     * Any non-null result intent is taken as success; the cropped image is loaded from the fixed
     * head.png path and passed on to be saved. A null intent or a file that doesn't decode leaves
     * nothing written.
     */
    public static void cutPhoto(Intent picdata) {  
    	
        if(picdata!=null){  
        	String file=Environment.getExternalStorageDirectory()+"/head.png";  
        	
        	Bitmap bitmap = getBitmapByPath(file);
        	if (bitmap != null)
            {  
            	saveBitmap(bitmap);
            }
        }  
    } 
    
    
    /**
     * Writes the bitmap as PNG at quality 100 to s_storeName. Lua is told through
     * Native.onPictureFinished only after flush and close succeed; if the file can't be opened,
     * fOut stays null, a toast is shown and Lua gets no callback.
     */
    public static void saveBitmap(Bitmap bitmap) {      
        File f = new File(s_storeName);    
        Log.v("s_storeName==========", s_storeName);
        System.out.print(f);
        FileOutputStream fOut = null;
        try {    
            fOut = new FileOutputStream(f);    
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);    
        } catch (FileNotFoundException e) {    
            Toast.makeText(AppActivity.s_instance, "无法保存头像", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally{
        	if (fOut != null) {
        	try {    
        		fOut.flush();
        		fOut.close();  
        		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javaCallLua",String.format("{\"fn\":\"Native.onPictureFinished\"}"));
        		
            } catch (IOException e) {  
                e.printStackTrace();  
                Toast.makeText(AppActivity.s_instance, "无法保存头像", Toast.LENGTH_LONG).show();
            }  
        	}
        }
        
    }    
	/**
	 * Decodes at ARGB_4444 and retries on OutOfMemoryError with the sample size doubled each time
	 * (1, then 2, then 4). Each step halves width and height, so a 4000x4000 file comes back as
	 * 1000x1000 at size 4.
	 */
	private static Bitmap getBitmapByPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		int bitmapSampleSize = 1;
		options.inSampleSize = bitmapSampleSize;
		while (true) {
			try {
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				options.inSampleSize = (bitmapSampleSize *= 2);
			}
		}
	}

    
	/*生成二维码   输入格式：二维码内容;将要保存的文件名*/  
    public static void createQRcode(String inputString) throws WriterException{  
		// Input is content;path. The text before the first ';' is encoded and the second part
		// becomes s_storeName; input with no ';' throws on args[1], and any third part is ignored.
		String[] args = inputString.split(";");
		s_storeName = args[1];
        //生成二维码  
        saveQRBitmap(createQRBitmap(args[0],500),"res/head/");  
    }  
    
    private static final int BLACK = 0xFF000000;    
    private static final int WHITE = 0xFFFFFFFF;   
    /**
     * Encodes str as a UTF-8 QR code of widthAndHeight square (500x500 from createQRcode) and
     * copies the matrix into a row-major pixel array, where pixel (x, y) sits at y*width+x.
     */
    private static Bitmap createQRBitmap(String str,int widthAndHeight) throws WriterException {  
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();    
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");    
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hst);    
        int width = matrix.getWidth();    
        int height = matrix.getHeight();    
        int[] pixels = new int[width * height];    
        for (int y = 0; y < height; y++) {   
            for (int x = 0; x < width; x++) {   
                // Dark modules become opaque black; the others keep the array's default 0, which
                // in ARGB_8888 is fully transparent.
                if (matrix.get(x, y))   
                    pixels[y * width + x] = BLACK;   
            }   
        }   
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);   
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);   
        return bitmap;   
    }   
    
    
	
    /**
     * Deletes any existing file at s_storeName, writes the PNG, then calls Native.onQRcodeFinished
     * in Lua. On an exception only the stack trace is printed and Lua gets no callback.
     */
    public static void saveQRBitmap(Bitmap bitmap, String sPath) 
    {      
        File f = new File(s_storeName);
		
        if (f.exists()) 
        {    
            f.delete();    
        } 
		
        try {    
			
            FileOutputStream fOut = new FileOutputStream(f);    

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);  
          
            fOut.flush();    
            fOut.close(); 
			
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("javaCallLua",String.format("{\"fn\":\"Native.onQRcodeFinished\"}"));
            

        } catch (FileNotFoundException e) {    
            e.printStackTrace();    
        } catch (IOException e) {    
            e.printStackTrace();    
        }    
    }
	
	public static void scanCode(String _param)
	{
		Log.e("scanCode", "1");
		// The scanner's reply arrives in onActivityResult under REQUEST_CODE.
		Intent intent = new Intent(AppActivity.s_instance, CaptureActivity.class);
		AppActivity.s_instance.startActivityForResult(intent, REQUEST_CODE);
	}

	public static void searchAddress(String _param)
	{
		// The search screen's reply arrives in onActivityResult under REQUEST_CODE_SEARCH.
		Intent intent = new Intent(AppActivity.s_instance, PoiKeywordSearchActivity.class);
		AppActivity.s_instance.startActivityForResult(intent, REQUEST_CODE_SEARCH);
	}

	public static void callPhone(String _phone)
	{
		Log.e("callPhone===", _phone);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// ACTION_CALL places the call without a dial screen, which Android allows only with the
		// CALL_PHONE permission.
		intent.setData(Uri.parse("tel:"+_phone));
		// 启动
		AppActivity.s_instance.startActivityForResult(intent, REQUEST_CODE_PHONE);
	}
	
	public static void aplipay(String _param)
	{
		Log.e("aplipay===", _param);
		// The order string is handed over through a static call before the activity starts, not as
		// an intent extra.
		AlipayActivity.setOrderInfo(_param);
		AppActivity.s_instance.startActivity(new Intent(AppActivity.s_instance.getApplicationContext(),AlipayActivity.class));
	}
	
	public static void wechatPay(String _param)
	{
		Log.e("wechatPay===", _param);
	}
	

	static TextView tvResult;

}
