/*
 * Lets a signed-in user edit their profile and avatar. init binds the form, fetches the current
 * profile with AQuery and fills the fields, and maps the radio group to a gender code. Tapping the
 * avatar opens a cropping image picker that writes to a temp file on external storage;
 * onActivityResult hands that file to ProcessProfilePhotoTask, whose bitmap replaces the avatar.
 * Saving validates the name and passwords, uploads the shown avatar as JPEG and, only when that
 * upload succeeds, sends the rest of the form through updateUserInfo. gender and imagePath carry
 * state between the listeners, the load callback and this two-step save.
 */
package com.prirevio.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.prirevio.R;
import com.prirevio.core.ProcessProfilePhotoTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.FileUtils;
import com.utils.HttpUtils;
import com.utils.ImageLoader;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity of user's profile editing
 */
public class ProfileEditDataActivity extends BaseActivity{
	private EditText userName;
	private EditText email;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText repeatPwd;
	private EditText intro;
	private EditText homepage;
	private RadioGroup sex;
	private EditText province;
	private EditText city;
	private String avartar;
	/**
	 * Server path of the uploaded avatar, taken from img_path in the upload reply and then sent
	 * with the profile update; empty until an upload succeeds.
	 */
	private String imagePath="";
	/**
	 * Gender code sent on save, set by the radio listener or from the loaded profile; it can
	 * become empty when the server has none saved.
	 */
	private String gender="0";
	/**
	 * Any message reloads the avatar from the url field through ImageLoader into mAvatar; an
	 * IOException leaves the current image in place.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
		       try {
				Drawable drawable=ImageLoader.loadImageFromUrl(url,FileUtils.imgPlace);
				mAvatar.setImageDrawable(drawable);
			} catch (IOException e) {
				e.printStackTrace();
			}
		};
	};
	@Override
	public void onRightClick() {
	
			String nameStr = userName.getText().toString();
		    String address1Str=province.getText().toString();
			String address2Str=city.getText().toString();
			String homepageStr=homepage.getText().toString();
			String contentStr=intro.getText().toString();
			String oldpwd = oldPwd.getText().toString();
			String newpwd = newPwd.getText().toString();
			String repeatpwd = repeatPwd.getText().toString();
			
			// An empty nickname stops the save with a toast before any request is made.
			if (nameStr != null) {
				if (nameStr.equals("")) {				
					Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();	
					return;
				}
			} else {
				Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();	
				return;
			}
				
			// Two blank password fields count as a match, so a save with no password change
			// passes; a mismatch shows a toast and stops before the upload.
			if (newpwd == null||newpwd.equals("")) {	
					newpwd ="";
				}
			if (repeatpwd == null||repeatpwd.equals("")) {
					repeatpwd = "";	
				}
					
			if (! newpwd.equals(repeatpwd)) {
					Toast.makeText(mContext, "两次密码输入不相同", Toast.LENGTH_SHORT).show();	
					return;
			}
			
			// The avatar is read back from whatever the view shows, a picked photo or the loaded
			// one. If conversion throws, bitmap stays null and imageToString falls back to the
			// default avatar resource.
			Bitmap bitmap = null;
			
			try {
				bitmap = drawableToBitmap(mAvatar.getDrawable());
			} catch (Exception error) {
				error.printStackTrace();
			}
			
			// The upload comes first and the profile update is started only from its success path,
			// so a failed or rejected upload means no profile fields are sent.
			HttpUtils.updateAvatar(imageToString(bitmap), SaveUtil.getUserId(mContext),
					 new AsyncHttpResponseHandler() {
						 @Override
						 public void onSuccess(String result) {
					      Log.e("TAG", "post result="+result);
					      try {
								JSONObject jo=new JSONObject(result);
								String status=jo.getString("status");
								String msg=jo.getString("msg");
								// Status "1" means the image was stored; its img_path is kept for
								// updateUserInfo. Any other status shows the server msg and ends
								// the save.
								if (status.equals("1")){
									String path=jo.getString("img_path");
									imagePath = path;
									
									updateUserInfo();
								}else{	
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loginResult(false,"NET WORK ERROR");
							}
						 }
						 
						 @Override
						 public void onFinish() {
						 }

						 @Override
					     public void onFailure(Throwable e, String result) {
					      Log.e("TAG", "post fail="+result);
					      loginResult(false,"NET WORK ERROR");
					     }
			});

	}

	/**
	 * Re-reads the form and sends it with gender and imagePath. The confirm field follows the
	 * current password; onRightClick has checked that it equals the new password field.
	 */
	private void updateUserInfo(){
		String nameStr = userName.getText().toString();
		String address1Str=province.getText().toString();
		String address2Str=city.getText().toString();
		String homepageStr=homepage.getText().toString();
		String contentStr=intro.getText().toString();
		String oldpwd = oldPwd.getText().toString();
		String newpwd = newPwd.getText().toString();
		String repeatpwd = repeatPwd.getText().toString();
		HttpUtils.updateUser(SaveUtil.getUserId(mContext), SaveUtil.getUserAuth(mContext), nameStr,
				 gender,address1Str,address2Str,homepageStr,contentStr,oldpwd,repeatpwd,imagePath,new AsyncHttpResponseHandler() {
				 @Override
				 public void onStart() {
					 // The progress dialog spans the request: shown here and hidden in onFinish,
					 // which runs after either success or failure.
					 displayProgressDialog(true);
				 }
				 @Override
				 public void onSuccess(String result) {
			      Log.e("TAG", "post result="+result);
			      try {
						JSONObject jo=new JSONObject(result);
						String status=jo.getString("status");
						String msg=jo.getString("msg");
						// Status "1" shows msg in a dialog whose button closes the activity;
						// anything else shows msg as a failure.
						if (status.equals("1")){
							loginResult(true,msg);
						}else{
							loginResult(false,msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loginResult(false,"NET WORK ERROR");
					}
				 }
				 
				 @Override
				 public void onFinish() {
					 displayProgressDialog(false);
				 }

				 @Override
			     public void onFailure(Throwable e, String result) {
			      Log.e("TAG", "post fail="+result);
			      loginResult(false,"NET WORK ERROR");
			     }
	});
	}
	
	@Override
	public void onTitleClick() {
		
	}

	@Override
	public void onTitleChange() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit_data);
	}

	/**
	 * Binds the form views, wires the gender radios and the avatar picker, then requests the
	 * current profile so the fields start with saved values.
	 */
	@Override
	protected void init() {
		super.init();
		setRightButton(android.R.drawable.ic_menu_save);

		userName = (EditText) findViewById(R.id.ui_username);
		email = (EditText) findViewById(R.id.ui_email);
		province=(EditText) findViewById(R.id.ui_province);
		city=(EditText) findViewById(R.id.ui_city);
		homepage=(EditText) findViewById(R.id.ui_homepage);
		oldPwd = (EditText) findViewById(R.id.ui_current_password);
		newPwd = (EditText) findViewById(R.id.ui_new_password);
		repeatPwd = (EditText) findViewById(R.id.ui_confirm_password);
		intro=(EditText) findViewById(R.id.ui_intro);
		
		sex=(RadioGroup) findViewById(R.id.ui_sex);
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to the gender code that is sent on save. An id outside
				// these three leaves gender unchanged.
				if (checkedId==R.id.ui_sex_male) {
					gender="0";
				}else if(checkedId==R.id.ui_sex_female){
					gender="1";
				}else if(checkedId==R.id.ui_sex_neutral){
					gender="2";
				}
			}
		});
		
		mAvatar = (ImageView) findViewById(R.id.ui_avatar);
		mAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		      // Asks for any image type with cropping. With return-data false and EXTRA_OUTPUT
		      // set, the crop is expected in the temp file rather than in the reply; with no
		      // mounted storage no output file is given.
		      final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		      intent.setType("image/*");
		      intent.putExtra("crop", "true");
		      intent.putExtra("aspectX", aspectX);
		      intent.putExtra("aspectY", aspectY);
		      intent.putExtra("outputX", outputX);
		      intent.putExtra("outputY", outputY);
		      intent.putExtra("scale", scale);
		      intent.putExtra("return-data", return_data);
		      LogUtil.trace("<is sdcard mounted>"+isSDCARDMounted(), mContext);
		      // getTempUri also creates the empty temp file before the picker writes to it.
		      if (isSDCARDMounted()) intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, getTempUri());
		      intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		      intent.putExtra("noFaceDetection", !faceDetection);
		      startActivityForResult(intent, PHOTO_PICKED);
			}
		});

		setHandler(new Handler());
		  
		  // The profile request is asynchronous; until the callback runs the fields stay empty,
		  // and a save in that time sends whatever they hold.
		  final AQuery aq=new AQuery(mContext);
		  aq.ajax(HttpUtils.getUserInfoURL(SaveUtil.getUserId(mContext)),JSONObject.class,
				    new AjaxCallback<JSONObject>(){

		        @Override
		        public void callback(String url, JSONObject json, AjaxStatus status)
		        {
		        	// A null json means the request or its parsing failed, so only the status code
		        	// is shown.
		        	if (json!=null) {	
						try {
							// Every key is read with getString, so a missing key throws, the
							// fields after it stay unset and the avatar is not loaded.
							JSONObject	userInfo=json.getJSONObject("info");
							
							userName.setText(dealData(userInfo,"user_name"));
							email.setText(dealData(userInfo,"email"));
							intro.setText(dealData(userInfo,"introduce"));
							homepage.setText(dealData(userInfo,"weibo"));
							province.setText(dealData(userInfo,"province"));
							city.setText(dealData(userInfo,"city"));
							
							// The gender value is used as a child index of the radio group. The
							// server's "0"/"1"/"2" must line up with the order of the male, female
							// and neutral buttons in the layout. An empty value (none saved) checks no
							// button, and gender stays empty until one is picked.
							gender=dealData(userInfo, "gender");
							if (!gender.equals("")) {
								LogUtil.trace("<gender>"+Integer.valueOf(gender), this);
								// For "1", getChildAt(1) is the second child and its id is
								// checked; checking fires the listener above, which sets gender
								// again from that id.
								sex.check(sex.getChildAt(Integer.valueOf(gender)).getId());
							}

							String avatarUrl = dealData(userInfo,"user_img");
				            AQuery q = new AQuery(mContext);
							// AQuery loads the avatar URL into the view with memory caching on,
							// file caching off, a target width of 90 and no fallback image.
							q.id(mAvatar).image(avatarUrl,true,false,90,0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mContext, "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
			        }
				}
				  
		  });
	}
	
	public static boolean validEmail(String email) {
		final Pattern EMAIL_PATTERN = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher matcher = EMAIL_PATTERN.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * Turns the text "null", which is what getString gives for a JSON null, into an empty string
	 * so such fields show blank.
	 */
	private String dealData(JSONObject object,String key) throws JSONException{
		String data=object.getString(key);
		if (data.equals("null")) {
			data="";
		}
		return data;
	}
	
	/**
	 * Request code that onActivityResult matches to the avatar picker.
	 */
	protected static  final int PHOTO_PICKED=0;
	
	  /**
	   * Crop settings sent to the picker as extras: a 400 by 600 pixel output and a 1:1 aspect
	   * ratio.
	   */
	  protected int outputX = 400;
	  protected int outputY = 600;
	  protected int aspectX = 1;
	  protected int aspectY = 1;
	  /**
	   * return_data false asks the picker not to put the bitmap in the reply; faceDetection is
	   * sent inverted as noFaceDetection.
	   */
	  protected boolean return_data = false;
	  protected boolean scale = true;
	  /**
	   * Temp file name in the external storage root, used both for the picker output and when
	   * reading the result.
	   */
	  private static final String TEMP_PHOTO_FILE = "tempPhoto.jpg";
	  protected boolean faceDetection = true;
	  protected boolean circleCrop = false;
	  
	  private ImageView mAvatar;
	  /**
	   * Source address for the handler's avatar reload.
	   */
	  private String url;
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.trace("onresult data requestCode=" + requestCode, mContext);
	    switch (requestCode) {
	      case PHOTO_PICKED:
		        // Any other result code, such as a cancel, leaves the avatar unchanged.
		        if (resultCode == RESULT_OK) {
		        	// A RESULT_OK with no intent is treated as no image chosen.
		        	if (data == null) {
		        		Log.w("TAG", "Null data, but RESULT_OK, from image picker!");
		        		Toast.makeText(this, "没有选择图片", Toast.LENGTH_SHORT).show();
		        		return;
		        	}
			        Bundle extras = data.getExtras();
			    	LogUtil.trace("onresult data extra=" + extras, mContext);
			        // The image is always taken from the temp file, which exists only while
			        // external storage is mounted; the extras are not read.
			        if (isSDCARDMounted()) {
			            // the cropped image is written to the temp file
					    final File tempFile = getTempFile();
					    		
					    LogUtil.trace("onresult data action=" + data.getAction(),
					    		mContext);
					    processPhotoUpdate(tempFile);
					}
				}
		        
		        break;
	      default:
		        break;
	    }
	}
	
	/**
	 * Writes the bitmap as PNG to a fixed file in the cache directory, replacing its earlier
	 * contents, and returns that file even if writing failed. PNG is lossless, so the quality
	 * argument of 0 has no effect.
	 */
	private  File imageToFile(Bitmap bitmap) {
		File f = new File(mContext.getCacheDir(), "temp_avatar");
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bitmapdata = bos.toByteArray();
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(bitmapdata);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return f;
	}
	
	
	/**
	 * Returns the bitmap as JPEG bytes at quality 60; a null bitmap is replaced by the default
	 * avatar resource so the upload always has a body.
	 */
	private byte[] imageToString(Bitmap bitmap) {
		ByteArrayOutputStream baos =new ByteArrayOutputStream();
		if ( bitmap ==null){
			bitmap =BitmapFactory.decodeResource(getResources(),R.drawable.default_avatar);
		}
		 try{
			bitmap.compress(Bitmap.CompressFormat.JPEG,60,baos);
		 }finally{   
			 if(baos!=null){   
				  try {
					baos.flush();
					baos.close(); 
				} catch (IOException ior) {
					   ior.printStackTrace();
				}   
			  }   
		} 
		 // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the written
		 // bytes.
		 return baos.toByteArray();
	}
	
	/**
	 * Decodes the image at the intent's data URI through the content resolver; an OutOfMemoryError
	 * shows a toast asking the user to pick again.
	 */
	public Bitmap getLocalImage(Context ctx, Intent data)
			throws FileNotFoundException, IOException {
		ContentResolver resolver = ctx.getContentResolver();
		Uri localImgUri = data.getData();
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(resolver, localImgUri);
		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
			Toast.makeText(mContext, "可用内存不足，请重新选择图片", Toast.LENGTH_SHORT).show();
		} catch (Exception error) {
			error.printStackTrace();
		}
		zoomBitmap(bitmap, 200, bitmap.getHeight() * 200
				/ bitmap.getWidth());
		return bitmap;
	}

	/**
	 * Scales to exactly w by h through a matrix with separate x and y factors and filtering on, so
	 * the aspect ratio changes unless h/w matches the source. For a 960 by 480 source with w 480
	 * and h 240, both factors are 0.5.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
	}

	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap, ARGB_8888 unless it reports
	 * itself opaque, otherwise RGB_565. A drawable without an intrinsic size reports -1,
	 * createBitmap throws, and onRightClick catches it.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {

		drawable.getBounds();
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);

		// Width is capped at 480 and height follows the ratio: 960 by 720 becomes 480 by
		// 480*720/960 = 360, while a 300-wide image keeps its size. The multiply runs before the
		// integer divide.
		Bitmap resizeBitmap = zoomBitmap(bitmap, w > 480 ? 480 : w , (w > 480 ? 480 : w )* h / w);
		bitmap.recycle();
		LogUtil.trace(
				"<resize bitmap >width=" + resizeBitmap.getWidth() + ",height="
						+ resizeBitmap.getHeight(), mContext);
		return resizeBitmap;
	}

	/**
	 * Shows the result in a dialog. On success its button dismisses it and closes the activity; on
	 * failure info gets a failure prefix and the activity stays open.
	 */
	private void loginResult(boolean success,String info){
		if(success){
			displayAlertDialog(info, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		}else{
			displayAlertDialog("更新失败,"+info);
		}
	}

	@Override
	protected void onBackKeyDown() {
		// Sends BaseActivity's back-key hook to the platform's standard back handling.
		onBackPressed();
	};
	/**
	 * Moves focus to the radio child at index current; an index outside 0 to childCount-1 changes
	 * nothing.
	 */
	private void updateRadioCheck(int current){
		for (int i = 0; i < sex.getChildCount(); i++) {
			LogUtil.trace(i+","+current, this);
			if (i==current) {
				sex.getChildAt(i).requestFocus();
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Logs each key code, then dispatches the event as usual.
		Log.i("key pressed", String.valueOf(event.getKeyCode()));
		return super.dispatchKeyEvent(event);
	}
	
	  // temp image store
	  private Uri getTempUri() {
	    return Uri.fromFile(getTempFile());
	  }

	  private boolean isSDCARDMounted() {
	    String status = Environment.getExternalStorageState();
	    if (status.equals(Environment.MEDIA_MOUNTED)) return true;
	    return false;
	  }

	  /**
	   * Returns null when external storage is not mounted. Otherwise createNewFile makes the file
	   * if it is absent, leaves an existing one alone, and any creation error is ignored.
	   */
	  private File getTempFile() {
	    File f = null;
	    if (isSDCARDMounted()) {
	      f = new File(Environment.getExternalStorageDirectory(),
	          TEMP_PHOTO_FILE);
	      try {
	        f.createNewFile();
	      } catch (IOException e) {
	      }
	    }
	    return f;
	  }

  /**
   * Clears the avatar first so the old image is gone while the task decodes the temp file; the
   * task's result is then set on the view in onPostExecute.
   */
  private void processPhotoUpdate(File tempFile) {
		mAvatar.setBackgroundResource(0);
	    mAvatar.setImageResource(0);
      
      final ProcessProfilePhotoTask task = new ProcessProfilePhotoTask() {

        @Override
        protected void onPostExecute(Bitmap result) {

          mAvatar.setImageBitmap(result);
          LogUtil.trace("process profile task-on post excute" + result,
				  mContext);
        }
      };
      LogUtil.trace("process profile task-on post excute start", mContext);
      task.execute(tempFile);
    }
  }
