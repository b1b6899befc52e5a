/*
 * Exercises MainActivity's tab bar and the section fragments it adds, against the PortalServer.
 * Sections are reached by clicking RadioButtons, by the home screen's rows, or by setting
 * selectedIndex and calling JunmpFragment; each section's view is then found through the support
 * FragmentManager. List data arrives on background threads, so every check on counts or titles
 * goes through waitFor, which keeps idling the main looper. Taps reach the News_detailsActivity
 * intent through tapRow, footerTap and openedTitle. Some tests go offline so that a first request
 * fails, then check that the section recovers.
 */
package com.lorletro.cn.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.view.activity.News_detailsActivity;
import com.lorletro.cn.org.view.activity.Search_Activity;
import com.lorletro.cn.org.view.fragment.GovernMentaffairs_Fragment;
import com.lorletro.cn.org.view.fragment.Registeraffairs_Fragment;
import com.lorletro.cn.org.view.fragment.Styleshow_Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import me.maxwin.view.XListView;

/** The tab bar and the four list sections. */
public class SectionsTest extends AppTestBase {

	/**
	 * Assigned by each test before the helpers read it.
	 */
	private MainActivity main;

	/**
	 * Returns the view of the first fragment of that class; it throws until that fragment has been
	 * added, so tests first wait on the fragment count.
	 */
	private View section(Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Each call takes one started intent off the queue, checks that it targets
	 * News_detailsActivity and returns the title in its "news" extra.
	 */
	private String openedTitle() {
		Intent intent = nextStarted(main);
		assertEquals(News_detailsActivity.class.getName(), intent.getComponent().getClassName());
		return ((News.DataInfo) intent.getSerializableExtra("news")).getTitle();
	}

	private void footerTap(ListView list) {
		// The adapter's last position is the footer; clicking the view built for it asks for the
		// next page with no scrolling.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	@Test
	public void mainMadeAgainKeepsItsSectionsAndStopsTheOldBanners() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Clicking tabs 2, 4, 5 and 3 in turn adds their fragments, five with home's, and leaves
		// the registration section showing.
		for (int id : new int[] { R.id.button2, R.id.button4, R.id.button5, R.id.button3 }) {
			((RadioButton) main.findViewById(id)).performClick();
		}
		// Both pagers must exist before recreate, so that the old activity's pagers can be
		// captured.
		waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 5
				&& main.findViewById(R.id.hll1).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.banner_ViewPager) != null);
		ViewPager home = (ViewPager) main.findViewById(R.id.guideViewPager);
		ViewPager affairs = (ViewPager) main.findViewById(R.id.banner_ViewPager);
		// recreate destroys and rebuilds the activity; the new one must restore all five fragments
		// and show the registration section rather than home's listview1.
		controller.recreate();
		main = controller.get();
		assertEquals(5, main.getSupportFragmentManager().getFragments().size());
		assertTrue(section(Registeraffairs_Fragment.class).isShown());
		assertFalse(main.findViewById(R.id.listview1).isShown());
		// settle lets requests from the restored activity land before the old pagers' positions
		// are recorded.
		settle();
		int homeItem = home.getCurrentItem(), affairsItem = affairs.getCurrentItem();
		// During 2.5 seconds of looping, the old activity's pagers must not move: their
		// auto-advance ended with that activity.
		long end = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(homeItem, home.getCurrentItem());
		assertEquals(affairsItem, affairs.getCurrentItem());
	}

	@Test
	public void tabBarSwitchesSectionsAndKeepsEachView() {
		main = launch(MainActivity.class);
		assertTrue(main.findViewById(R.id.listview1).isShown());
		((RadioButton) main.findViewById(R.id.button2)).performClick();
		// Two fragments means home plus affairs, as a section is added when it is first used.
		waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		View affairs = section(GovernMentaffairs_Fragment.class);
		assertTrue(affairs.isShown());
		assertFalse(main.findViewById(R.id.listview1).isShown());
		((RadioButton) main.findViewById(R.id.button1)).performClick();
		((RadioButton) main.findViewById(R.id.button2)).performClick();
		waitFor(() -> affairs.isShown());
		// Switching away and back must reuse the very same fragment view, and selectedIndex 1 is
		// the affairs tab.
		assertSame(affairs, section(GovernMentaffairs_Fragment.class));
		assertEquals(1, main.selectedIndex);
	}

	@Test
	public void homeFillsFromIndexAndOpensWhatIsTapped() throws Exception {
		// A publisher with a completed profile, which rl_release needs in order to show.
		signIn(newPublisher());
		main = launch(MainActivity.class);
		ListView affairs = (ListView) main.findViewById(R.id.listview1);
		LinearLayout enterprises = (LinearLayout) main.findViewById(R.id.id_gallery2);
		// Waits for the counts that the index data gives, so that no assertion runs before the
		// replies arrive.
		waitFor(() -> affairs.getCount() == 5 && enterprises.getChildCount() == 6
				&& main.findViewById(R.id.hll1).isShown());
		assertEquals(5, ((ListView) main.findViewById(R.id.listview2)).getCount());
		assertEquals(6, ((LinearLayout) main.findViewById(R.id.id_gallery1)).getChildCount());
		assertEquals(5, ((LinearLayout) main.findViewById(R.id.ll)).getChildCount());
		assertTrue(main.findViewById(R.id.rl_release).isShown());
		// the banner advances by itself, its caption with it
		ViewPager banner = (ViewPager) main.findViewById(R.id.guideViewPager);
		// Waits for the auto-advance to reach page 1; the caption must then show that page's
		// title.
		waitFor(() -> banner.getCurrentItem() == 1);
		assertEquals("国务院关于促进中小企业发展的通知", ((TextView) main.findViewById(R.id.tv_title)).getText());

		tapRow(affairs, 2);
		// This list has no header, so position 2 matches the third title.
		assertEquals(titles(affairs).get(2), openedTitle());
		View second = enterprises.getChildAt(1);
		// Clicking the second gallery item's image must open the article whose title its text view
		// shows.
		second.findViewById(R.id.id_index_gallery_item_image).performClick();
		assertEquals(((TextView) second.findViewById(R.id.id_index_gallery_item_text)).getText(), openedTitle());
		main.findViewById(R.id.et_sreach).performClick();
		assertEquals(Search_Activity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void releaseButtonHiddenForPersonalOrIncompleteProfile() throws Exception {
		signIn(newUser("5"));
		main = launch(MainActivity.class);
		assertFalse(main.findViewById(R.id.rl_release).isShown());
		signIn(newUser("44"));
		// newUser("44") leaves the profile unfilled; with edittime "0" as well, the button is
		// expected to stay hidden.
		User_Info.User_edittime = "0";
		main = launch(MainActivity.class);
		assertFalse(main.findViewById(R.id.rl_release).isShown());
	}

	@Test
	public void moreRowsJumpToTheirSections() {
		main = launch(MainActivity.class);
		// rl5 showing means the home screen's rows are laid out and can be clicked.
		waitFor(() -> main.findViewById(R.id.rl5).isShown());
		// rl3 jumps to the registration section and must also check button3.
		main.findViewById(R.id.rl3).performClick();
		waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		assertTrue(section(Registeraffairs_Fragment.class).isShown());
		assertTrue(((RadioButton) main.findViewById(R.id.button3)).isChecked());
		((RadioButton) main.findViewById(R.id.button1)).performClick();
		main.findViewById(R.id.rl5).performClick();
		waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
		ListView list = (ListView) section(Styleshow_Fragment.class).findViewById(R.id.Styleshow_xlistView);
		waitFor(() -> list.getCount() > 2);
		// After rl5, Flag is 1 and the showcase lists enterprises.
		assertEquals(1, main.Flag);
		assertTrue(titles(list).contains("蜀道科技有限公司"));
		// a second jump opens the tab its row names, not the first one's
		((RadioButton) main.findViewById(R.id.button1)).performClick();
		// The showcase fragment already exists, yet rl4 must still select its own tab.
		main.findViewById(R.id.rl4).performClick();
		waitFor(() -> titles((ListView) section(Styleshow_Fragment.class).findViewById(R.id.Styleshow_xlistView))
				.contains("省工商行政管理局"));
		assertTrue(((RadioButton) main.findViewById(R.id.button4)).isChecked());
		// a row opens its own tab again after a switch inside the showcase
		((RadioButton) section(Styleshow_Fragment.class).findViewById(R.id.style_rb2)).performClick();
		waitFor(() -> titles((ListView) section(Styleshow_Fragment.class).findViewById(R.id.Styleshow_xlistView))
				.contains("蜀道科技有限公司"));
		((RadioButton) main.findViewById(R.id.button1)).performClick();
		// After switching type inside the showcase, rl4 must again bring back its own tab's list.
		main.findViewById(R.id.rl4).performClick();
		waitFor(() -> titles((ListView) section(Styleshow_Fragment.class).findViewById(R.id.Styleshow_xlistView))
				.contains("省工商行政管理局"));
	}

	@Test
	public void affairsCategoriesPageAndOpenTheTappedArticle() {
		main = launch(MainActivity.class);
		main.selectedIndex = 1;
		main.JunmpFragment();
		waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		View view = section(GovernMentaffairs_Fragment.class);
		XListView list = (XListView) view.findViewById(R.id.GovernMent_xlistView);
		// The first category holds 10 articles under two headers, one of them the banner.
		waitFor(() -> titles(list).size() == 10);
		assertEquals(2, list.getHeaderViewsCount());
		assertEquals("国务院关于深化商事制度改革的通知", ((TextView) view.findViewById(R.id.banner_tv_title)).getText());
		// With two headers, position 2 is the first article.
		tapRow(list, 2);
		assertEquals(titles(list).get(0), openedTitle());
		footerTap(list);
		// The first footer tap adds three rows, making 13; the second gets the no-more toast and
		// the count stays at 13.
		waitFor(() -> titles(list).size() == 13);
		footerTap(list);
		waitForToast("没有更多数据啦");
		assertEquals(13, titles(list).size());

		// 政策解读 has no banner: one header row, and a tap still opens the row tapped
		LinearLayout tabs = (LinearLayout) view.findViewById(R.id.GovernMentRadioGroup_content);
		assertEquals(10, tabs.getChildCount());
		// Child 3 has no banner, so only one header is left and position 1 is its first article.
		tabs.getChildAt(3).performClick();
		waitFor(() -> titles(list).size() == 10 && list.isShown());
		assertEquals(1, list.getHeaderViewsCount());
		tapRow(list, 1);
		assertEquals("图解：深化商事制度改革政策要点", openedTitle());

		// The last category returns no articles; after idling, the list must be hidden.
		tabs.getChildAt(9).performClick();
		waitFor(() -> titles(list).isEmpty() && !main.getSupportFragmentManager().getFragments().isEmpty());
		idleFor(500);
		assertFalse(list.isShown());
	}

	@Test
	public void pullingTheAffairsListRecordsTheRefreshTime() {
		main = launch(MainActivity.class);
		main.selectedIndex = 1;
		main.JunmpFragment();
		waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		XListView list = (XListView) section(GovernMentaffairs_Fragment.class).findViewById(R.id.GovernMent_xlistView);
		waitFor(() -> titles(list).size() == 10);
		// Pulling down from y=10 to y=300 at the top of the list starts a refresh; 2.1 seconds of
		// idling let it finish.
		drag(list, 50, 10, 50, 300);
		idleFor(2100);
		assertEquals("没有更多数据啦", ShadowToast.getTextOfLatestToast());
		// The refresh time is stored under this list's request key and must not be empty
		// afterwards.
		assertFalse(com.lorletro.cn.org.utils.AppUtil.getRefreashTime(main, "get_statecouncil_list").isEmpty());
	}

	@Test
	public void registrationGuideListsPagesAndOpens() {
		main = launch(MainActivity.class);
		((RadioButton) main.findViewById(R.id.button3)).performClick();
		waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		// Here the section's root view is itself the XListView.
		XListView list = (XListView) section(Registeraffairs_Fragment.class);
		waitFor(() -> titles(list).size() == 10);
		footerTap(list);
		// The second page adds two rows, making 12; the next footer tap gets the no-more toast.
		waitFor(() -> titles(list).size() == 12);
		footerTap(list);
		waitForToast("没有更多数据啦");
		tapRow(list, 12);
		assertEquals("注册资本认缴登记说明", openedTitle());
	}

	@Test
	public void showcaseSwitchesTypeAndProvince() {
		main = launch(MainActivity.class);
		// the first page fails (no network); load more then shows it
		offline(true);
		main.selectedIndex = 3;
		main.JunmpFragment();
		// With the first page failed, the list is empty; going back online, a footer tap loads
		// page 0.
		waitForToast("连接超时！请检查网络设置");
		offline(false);
		View view = section(Styleshow_Fragment.class);
		XListView list = (XListView) view.findViewById(R.id.Styleshow_xlistView);
		footerTap(list);
		waitFor(() -> titles(list).size() == 10);
		assertEquals("省工商行政管理局", titles(list).get(0));
		footerTap(list);
		waitFor(() -> titles(list).size() == 12);
		// ListView position 12 must open the article expected there.
		tapRow(list, 12);
		assertEquals("省农业厅", openedTitle());

		((RadioButton) view.findViewById(R.id.style_rb2)).performClick();
		waitFor(() -> titles(list).contains("蜀道科技有限公司"));

		// every province name decodes whole, 贵州 straddling a 1024-byte boundary included
		view.findViewById(R.id.rl_change).performClick();
		ListView provinces = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// The province dialog lists 34 entries.
		assertEquals(34, provinces.getCount());
		assertEquals("贵州", ((java.util.Map<?, ?>) provinces.getItemAtPosition(23)).get("name"));
		pick("广东");
		// Picking a province reloads the list with only its enterprises and shows the name in tv2.
		waitFor(() -> titles(list).equals(Arrays.asList("岭南电子有限公司", "珠江贸易有限公司", "南粤家居有限公司")));
		assertEquals("广东", ((TextView) view.findViewById(R.id.tv2)).getText());

		// a province without enterprises shows an empty list, and load more still answers
		view.findViewById(R.id.rl_change).performClick();
		pick("天津");
		waitFor(() -> titles(list).isEmpty());
		// An empty province still answers load more with the no-more toast and leaves the list
		// empty.
		footerTap(list);
		waitForToast("没有更多数据啦");
		List<String> none = titles(list);
		assertTrue(none.isEmpty());
	}
}
