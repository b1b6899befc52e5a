/*
 * Drives the Mine section of MainActivity and News_detailsActivity against the PortalServer that
 * the base class starts, using its HTTP API both to build fixtures and to check afterwards what
 * the app changed on the server. Articles are fetched with post and mapped by Gson, then handed to
 * details screens as the "news" extra. The Mine list is reached by forcing MainActivity to index
 * 4. Rows are removed with simulated swipes, and results are read from list titles, toasts, the
 * xUtils database and follow-up server queries.
 */
package com.lorletro.cn.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.view.activity.LoginActivity;
import com.lorletro.cn.org.view.activity.News_detailsActivity;
import com.lorletro.cn.org.view.activity.Release_Activity;
import com.lorletro.cn.org.view.activity.Seting_Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.util.Arrays;
import java.util.List;

/** Mine (history, favourites, my notices) and article details. */
public class MineTest extends AppTestBase {

	/**
	 * Set only by mine(), so a test must call mine() before reading it.
	 */
	private MainActivity main;

	/**
	 * Re-serialises the JSON reply and maps it with Gson onto News, returning its info list.
	 */
	private List<News.DataInfo> articles(String path, String... kv) throws Exception {
		return new Gson().fromJson(post(path, kv).toString(), News.class).getInfo();
	}

	/**
	 * Robolectric's setup takes the screen through create, start and resume; the history test
	 * counts each call as one visit.
	 */
	private News_detailsActivity open(News.DataInfo news) {
		return launch(News_detailsActivity.class, new Intent().putExtra("news", news));
	}

	/**
	 * Setting selectedIndex before JunmpFragment switches to index 4 without a tab click; the
	 * fragment view exists only after the looper runs, hence the wait.
	 */
	private SwipeListView mine() {
		main = launch(MainActivity.class);
		main.selectedIndex = 4;
		main.JunmpFragment();
		waitFor(() -> main.findViewById(R.id.mine_listview) != null);
		return (SwipeListView) main.findViewById(R.id.mine_listview);
	}

	/** Swipes row {@code position} open and taps its delete view, as a finger does. */
	private void deleteRow(SwipeListView list, int position) {
		// Idling first lets the list lay out its rows, so getChildAt and getTop are valid;
		// subtracting the first visible position turns a ListView position into a child index.
		idleFor(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// The first drag moves right to left, from 20px inside the right edge to x=40, to open the
		// row; the second is a tap with no movement 10px from the right edge, where the opened
		// row's delete view lies.
		drag(list, list.getWidth() - 20, y, 40, y);
		drag(list, list.getWidth() - 10, y, list.getWidth() - 10, y);
	}

	@Test
	public void historyKeepsTheLastFiveNewestFirstAndDeletes() throws Exception {
		// subList throws if area 23 returns fewer than six institutions.
		List<News.DataInfo> six = articles("agency_show.php", "act", "institution_list", "areaid", "23", "page", "0")
				.subList(0, 6);
		for (News.DataInfo news : six) {
			open(news);
		}
		// Reopening the second article puts it first, and the first article drops out of the five
		// kept.
		open(six.get(1));
		SwipeListView list = mine();
		assertEquals(Arrays.asList("省发展和改革委员会", "省地方税务局", "省商务厅", "省人力资源和社会保障厅", "省财政厅"), titles(list));

		// Position 0 is a header, so position 2 is the second article; its title is the one that
		// goes.
		deleteRow(list, 2);
		assertEquals(Arrays.asList("省发展和改革委员会", "省商务厅", "省人力资源和社会保障厅", "省财政厅"), titles(list));
		// The xUtils database is expected to hold five articles even after the row is removed from
		// the list.
		assertEquals(5, x.getDb(((App) main.getApplication()).getDaoConfig()).findAll(News.DataInfo.class).size());

		// Position 1 is the top article, just below the header.
		tapRow(list, 1);
		assertEquals("省发展和改革委员会",
				((News.DataInfo) nextStarted(main).getSerializableExtra("news")).getTitle());
	}

	@Test
	public void favouriteAddedInDetailsListsInMineAndSwipesAway() throws Exception {
		JSONObject user = newUser("5");
		signIn(user);
		News.DataInfo news = articles("register.php", "act", "get_register_list", "page", "0").get(0);
		// the favourite check fails (no network); a tap still adds the favourite
		offline(true);
		News_detailsActivity details = open(news);
		// settle lets the failed check finish while offline; the network returns before any tap.
		settle();
		offline(false);
		// The three taps alternate add, remove, add, each waiting for its toast so that no two
		// requests overlap.
		click(details, R.id.iv_collection);
		waitForToast("收藏成功");
		click(details, R.id.iv_collection);
		waitForToast("已取消收藏");
		click(details, R.id.iv_collection);
		waitForToast("收藏成功");
		// collect_judge answers "1" while this user has the item as a favourite and "0" once it is
		// removed, as checked at the end.
		assertEquals("1", post("collect_judge.php", "userid", user.getString("userid"), "type", news.getType(),
				"itemid", news.getItemid()).getString("code"));
		// a new details screen for it knows it is a favourite
		News_detailsActivity again = open(news);
		ImageView star = (ImageView) again.findViewById(R.id.iv_collection);
		// Polls until the star shows the filled drawable, set once the new screen's own favourite
		// check replies.
		waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.news_collectioned);

		SwipeListView list = mine();
		main.findViewById(R.id.mrb2).performClick();
		waitFor(() -> titles(list).equals(Arrays.asList(news.getTitle())));
		// Position 1 is the only article row, below the header.
		deleteRow(list, 1);
		waitFor(() -> titles(list).isEmpty());
		assertEquals("0", post("collect_judge.php", "userid", user.getString("userid"), "type", news.getType(),
				"itemid", news.getItemid()).getString("code"));
	}

	@Test
	public void myNoticesShowForPublishersAndSwipeAway() throws Exception {
		// newPublisher fills in the profile, which publishing the notice and showing the mrb3 tab
		// both rely on.
		JSONObject user = newPublisher();
		signIn(user);
		post("publish_notice.php", "act", "publish_notice", "userid", user.getString("userid"), "catid", "14",
				"title", "年检公告一则", "content", "正文", "areaid", "23");
		SwipeListView list = mine();
		assertTrue(main.findViewById(R.id.mrb3).isShown());
		assertEquals(user.getString("username"), ((TextView) main.findViewById(R.id.tvuser_name)).getText());
		main.findViewById(R.id.mrb3).performClick();
		waitFor(() -> titles(list).equals(Arrays.asList("年检公告一则")));
		deleteRow(list, 1);
		waitForToast("删除成功");
		assertTrue(titles(list).isEmpty());
		// user_notice answers "0" once the user has no notices left.
		assertEquals("0", post("user_notice.php", "userid", user.getString("userid")).getString("code"));
		main.findViewById(R.id.userrelease).performClick();
		assertEquals(Release_Activity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void mineAsksToLogInAndReachesLoginAndSettings() {
		mine();
		// No signIn here; the test expects the logged-out state, with mrb3 hidden.
		assertFalse(main.findViewById(R.id.mrb3).isShown());
		main.findViewById(R.id.mrb2).performClick();
		// The toast is read at once, with no wait, so it must appear during the click itself.
		assertEquals("亲！你还没有登录", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.tvuser_name).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.userseting).performClick();
		assertEquals(Seting_Activity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void detailsLoadsTheArticleAndSharesItsLink() throws Exception {
		News.DataInfo news = articles("index.php", "act", "get_index_affairs").get(0);
		News_detailsActivity details = open(news);
		// The WebView shadow records the last URL loaded, which must be the article's own URL.
		assertEquals(news.getUrl(), shadowOf((android.webkit.WebView) details.findViewById(R.id.baseweb_webview))
				.getLastLoadedUrl());
		click(details, R.id.iv_collection);
		assertEquals("亲！你还没有登录", ShadowToast.getTextOfLatestToast());
		click(details, R.id.iv_share);
		Intent chooser = nextStarted(details);
		// Sharing starts a chooser; the ACTION_SEND intent it carries sits in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(news.getUrl()));
		assertEquals(news.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
