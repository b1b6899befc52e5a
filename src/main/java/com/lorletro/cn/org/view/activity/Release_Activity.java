/*
 * Publishing screen for a notice. The user picks a category from a fixed list, then fills in a
 * title and content. An image can be attached from the camera or gallery; it is sent through the
 * system crop action to a fixed file on external storage, and that file is uploaded as soon as
 * cropping returns. The server's image name is kept in head_portrait and sent with the later
 * publish request, along with catid and the User_Info area and user ids. Request code 2 covers
 * picking an image and 3 covers cropping.
 */
package com.lorletro.cn.org.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.tools.ImageTools;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.LogUtil;
import com.lorletro.cn.org.view.custom_view.PickDialogListener;
import com.lorletro.cn.org.view.custom_view.PickDialogView;
import com.lorletro.cn.org.zhangphil.iosdialog.widget.ActionSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Release_Activity extends Activity {

	private Context context;
	private EditText et_biaoti, et_count;

	private TextView tvProgress;
	private ImageView userhead;
	/**
	 * Image name returned by the upload; null means no image is attached. Set only by a successful
	 * upload, and cleared after a successful publish.
	 */
	private String head_portrait;
	private TextView tv_type;
	/**
	 * Rebuilt from scratch each time the category dialog opens.
	 */
	private ArrayList<Map<String, String>> list;
	/**
	 * Stays null until a category is chosen in the dialog; publishing is refused while it is null.
	 */
	private String catid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		// Keeps the keyboard hidden when the screen opens, even though the page has edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		initview();
	}

	private void initview() {
		userhead = (ImageView) findViewById(R.id.iv_minecheckedpictures);
		tvProgress = (TextView) findViewById(R.id.tv_Progress);
		tv_type = (TextView) findViewById(R.id.tv_type);
		et_biaoti = (EditText) findViewById(R.id.et_biaoti);
		et_count = (EditText) findViewById(R.id.et_count);
	}

	/**
	 * 点击事件处理
	 * 
	 * @param view
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_release:
			String biaoti = et_biaoti.getText().toString();
			String count = et_count.getText().toString();
			// Checks run in order (category, title, content) and stop at the first failure. The
			// progress dialog opens only when all pass, and ReleaseQuerry's callbacks close it.
			if (catid == null) {
				Toast.makeText(context, "请选择公告分类", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(biaoti)) {
				Toast.makeText(context, "请填写标题", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(count)) {
				Toast.makeText(context, "请填写内容", Toast.LENGTH_LONG).show();
			} else {
				ProgressDialogTools.showProgressDialog(context);
				ReleaseQuerry(biaoti, count);
			}
			break;
		case R.id.tv_type:
			showdialog();
			break;
		case R.id.iv_minepictures:
			showPicturePicker();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹窗设置
	 */
	private void showdialog() {
		// Six entries, each a map with "id" and "name". List order follows the add calls: 14, 15,
		// 16, 17, 100, 101.
		list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "14");
		map.put("name", "年检公告");
		list.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("id", "15");
		map1.put("name", "设立公告");
		list.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("id", "16");
		map2.put("name", "变更公告");
		list.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("id", "17");
		map3.put("name", "注销公告");
		list.add(map3);
		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("id", "100");
		map5.put("name", "遗失公告");
		list.add(map5);
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("id", "101");
		map4.put("name", "其它公告");
		list.add(map4);
		PickDialogView pickDialog = new PickDialogView(context, "请选择公告类型", new PickDialogListener() {

			@Override
			public void onSure(String id, String string) {
				// The dialog hands back the chosen entry's id and name: the name is displayed and
				// the id becomes catid.
				tv_type.setText(string);
				catid = id;
			}
		});
		pickDialog.show();
		pickDialog.initListViewData(list);
	}

	/**
	 * 使用iosdialog
	 */
	public void showPicturePicker() {
		new ActionSheetDialog(this).builder().setTitle("选项").setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("拍摄照片", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The "temp" preferences keep the last camera file name under "tempName",
						// so onActivityResult can find the photo when the camera returns no data.
						// On first use the stored name is empty.
						SharedPreferences firstpre = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
						// 先把SD卡上的图片删除，再拍照
						ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(),
								firstpre.getString("tempName", ""));
						String fileName = System.currentTimeMillis() + ".jpg";
						// 存储照片文件名
						SharedPreferences.Editor editor = firstpre.edit();
						editor.putString("tempName", fileName);
						editor.commit();
						Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
						// 指定照片的保存路径（SDCard）
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						// Camera and gallery both use request code 2, so one branch of
						// onActivityResult handles both.
						Release_Activity.this.startActivityForResult(openCameraIntent, 2);

					}
				}).addSheetItem("选取本地", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						/**
						 * 打开选择图片的界面
						 */
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");// 相片类型
						startActivityForResult(intent, 2);
					}
				}).show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照选择图片之后调转到裁剪图片页面
			case 2:
				Uri uri = null;
				// A gallery pick returns a Uri in data. A camera capture with EXTRA_OUTPUT
				// typically returns none, so the else branch rebuilds the file Uri from the stored
				// name.
				if (data != null && data.getData() != null) {
					uri = data.getData();

					String[] pro = { MediaStore.Images.Media.DATA };
					// 如果是直接从相册获取
					Cursor cursor = context.getContentResolver().query(uri, pro, null, null, null);
					// The file path comes from the DATA column. A null or empty cursor leaves path
					// null, so the original Uri is cropped unchanged.
					String path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
					if (cursor != null) {
						cursor.close();
					}
					// 把路径地址转换为文件后再转换为Uri地址；没有路径（文档、云端）时裁剪原Uri
					if (path != null) {
						File file = new File(path);
						uri = Uri.fromFile(file);
					}
				} else {
					SharedPreferences firstpre = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
					String fileName = firstpre.getString("tempName", "");
					uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
				}
				cropImage(uri);
				break;
			case 3:
				// Only the crop's completion triggers an upload; the uploaded file is the fixed
				// crop output, not anything carried in data.
				if (resultCode == RESULT_OK && data != null) {
					try {
						uploadBitmap();
					} catch (FileNotFoundException e) {
						LogUtil.i("---------------异常信息------------" + e);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 *            存放照片的地址
	 */
	@SuppressLint("SdCardPath")
	private void cropImage(Uri uri) {
		// With return-data false, the crop result is written to the EXTRA_OUTPUT file rather than
		// returned as a bitmap in the intent. The selection box keeps a 17:13 ratio, and the
		// output size is 800 by 800.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 17);
		intent.putExtra("aspectY", 13);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///sdcard/temp_UeserHead.jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}

	/**
	 * 图片上传
	 * 
	 * @throws FileNotFoundException
	 */
	@SuppressLint("SdCardPath")
	private void uploadBitmap() throws FileNotFoundException {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("act", "notice_img");
		// The cropped file goes in a multipart field named "notice_img", with act "notice_img".
		params.put("notice_img", new File("/mnt/sdcard/temp_UeserHead.jpg"));
		client.post("http://www.org-service.example/app/publish_notice.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The progress text is hidden as soon as any response arrives, before parsing.
				tvProgress.setVisibility(View.GONE);
				try {
					String data = new String(arg2, "utf-8");
					LogUtil.i("---------------data------------" + data);
					JSONObject object = new JSONObject(data);
					String code = object.getString("code");
					String info = object.getString("info");
					Toast.makeText(context, info, Toast.LENGTH_LONG).show();
					// On code "1", the returned image name is stored for publishing, and the
					// cropped file is decoded from disk as the preview.
					if (code.equals("1")) {
						head_portrait = object.getString("notice_img");
						String path = "/mnt/sdcard/temp_UeserHead.jpg";
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						userhead.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					LogUtil.i("---------------异常信息------------" + e);
					Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// 这里回调进度
				int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
				tvProgress.setVisibility(View.VISIBLE);
				tvProgress.setText(count + "" + "%");
			}
		});
	}

	/**
	 * 发布的请求
	 */
	private void ReleaseQuerry(String biaoti, String count) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("act", "publish_notice");
		// img_name is sent only after an upload has succeeded.
		if (head_portrait != null) {
			params.put("img_name", head_portrait);
		}
		params.put("catid", catid);
		params.put("title", biaoti);
		params.put("content", count);
		// Area and user id come from the static User_Info fields, so they must be filled before
		// publishing.
		params.put("areaid", User_Info.User_areaid);
		params.put("userid", User_Info.User_id);
		client.post("http://www.org-service.example/app/publish_notice.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The progress dialog is closed first in both callbacks, whatever the result.
				ProgressDialogTools.closeProgressDialog();
				try {
					String data = new String(arg2, "utf-8");
					LogUtil.i("---------------data------------" + data);
					try {
						JSONObject jsonObject = new JSONObject(data);
						Toast.makeText(context, jsonObject.getString("info"), Toast.LENGTH_LONG).show();
						if (jsonObject.getString("code").equals("1")) {
							// After a successful publish, the title, content and image are
							// cleared, but catid and the category label are kept for the next
							// notice.
							et_biaoti.setText("");
							et_count.setText("");
							head_portrait = null;
							userhead.setImageDrawable(null);
						}
					} catch (JSONException e) {
						LogUtil.i("---------------异常信息------------" + e);
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.i("---------------异常信息------------" + e);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ProgressDialogTools.closeProgressDialog();
				// A publish failure is only logged; no toast is shown.
				LogUtil.i("---------------失败------------" + arg3);
			}
		});
	}
}
