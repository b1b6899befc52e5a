package com.lorletro.cn.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.view.activity.Help_Feedback_Activity;
import com.lorletro.cn.org.view.activity.MessageActivity;
import com.lorletro.cn.org.view.activity.News_detailsActivity;
import com.lorletro.cn.org.view.activity.Release_Activity;
import com.lorletro.cn.org.view.activity.Search_Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import me.maxwin.view.XListView;

/** Feedback, the message centre, publishing a notice and search. */
public class ServicesTest extends AppTestBase {

	@Test
	public void feedbackIsSentAndTheServiceLineCalled() {
		Help_Feedback_Activity help = launch(Help_Feedback_Activity.class);
		click(help, R.id.bt_sure);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(help, R.id.et_helpcount, "希望增加办事指南");
		click(help, R.id.bt_sure);
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		type(help, R.id.et_helpmobile, "13800000000");
		click(help, R.id.bt_sure);
		waitForToast("提交成功，感谢你的反馈");
		assertEquals("", ((EditText) help.findViewById(R.id.et_helpcount)).getText().toString());

		click(help, R.id.help_rb2);
		assertTrue(help.findViewById(R.id.rl_mobile).isShown());
		assertEquals(View.GONE, help.findViewById(R.id.linearlayout).getVisibility());
		click(help, R.id.rl_mobile);
		Intent call = nextStarted(help);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void messageCentreListsTheUsersMessages() throws Exception {
		JSONObject user = newUser("5");
		signIn(user);
		MessageActivity messages = launch(MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.Message_listView);
		waitFor(() -> list.getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("欢迎注册，" + user.getString("username"),
				((TextView) first.findViewById(R.id.tv_count)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.tv_date)).getText().length() > 0);
	}

	/** The device's media scanner, which Android asks to turn a camera's file:// output into a content uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Answers the camera, then the crop tool, the way they answer on a device. */
	private void takePhoto(Release_Activity release) throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(release, R.id.iv_minepictures);
		LinearLayout items = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		items.getChildAt(0).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(release).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(release).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(release).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("file", crop.intent.getData().getScheme());
		File cropped = new File("/mnt/sdcard/temp_UeserHead.jpg");
		cropped.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.RGB_565)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(release).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void publishingANoticeWithAPhoto() throws Exception {
		JSONObject user = newPublisher();
		signIn(user);
		Release_Activity release = launch(Release_Activity.class);
		type(release, R.id.et_biaoti, "变更公告：某某单位");
		type(release, R.id.et_count, "本单位名称已变更。");
		click(release, R.id.tv_release);
		assertEquals("请选择公告分类", ShadowToast.getTextOfLatestToast());
		click(release, R.id.tv_type);
		pick("变更公告");
		assertEquals("变更公告", ((TextView) release.findViewById(R.id.tv_type)).getText());

		// a picture from a documents provider has no file path: the crop tool gets its content uri
		click(release, R.id.iv_minepictures);
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(release).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		shadowOf(release).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(document));
		assertEquals(document, shadowOf(release).getNextStartedActivityForResult().intent.getData());

		takePhoto(release);
		waitForToast("图片上传成功");
		ImageView photo = (ImageView) release.findViewById(R.id.iv_minecheckedpictures);
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);

		click(release, R.id.tv_release);
		waitForToast("发布成功");
		assertEquals("", ((EditText) release.findViewById(R.id.et_biaoti)).getText().toString());
		JSONArray mine = post("user_notice.php", "userid", user.getString("userid")).getJSONArray("info");
		assertEquals("变更公告：某某单位", mine.getJSONObject(0).getString("title"));
		assertTrue(mine.getJSONObject(0).getString("thumb").contains("/file/notice/"));
	}

	@Test
	public void personalUsersAreRefusedPublishing() throws Exception {
		signIn(newUser("5"));
		Release_Activity release = launch(Release_Activity.class);
		click(release, R.id.tv_type);
		pick("其它公告");
		type(release, R.id.et_biaoti, "标题");
		type(release, R.id.et_count, "内容");
		click(release, R.id.tv_release);
		waitForToast("个人用户不能发布公告");
	}

	@Test
	public void searchPagesResultsAndOpensThem() {
		Search_Activity search = launch(Search_Activity.class);
		click(search, R.id.tv_search);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		XListView list = (XListView) search.findViewById(R.id.Search_xlistView);
		type(search, R.id.et_sreach, "指南");
		click(search, R.id.tv_search);
		waitFor(() -> titles(list).size() == 10);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor(() -> titles(list).size() == 11);
		tapRow(list, 3);
		Intent opened = nextStarted(search);
		assertEquals(News_detailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(titles(list).get(2), ((News.DataInfo) opened.getSerializableExtra("news")).getTitle());

		type(search, R.id.et_sreach, "没有这个词");
		click(search, R.id.tv_search);
		waitForToast("没有找到相关内容");
		assertTrue(titles(list).isEmpty());
	}
}
