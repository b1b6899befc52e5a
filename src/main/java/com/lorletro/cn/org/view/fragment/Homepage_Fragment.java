/*
 * Builds the app's home screen. onCreateView inflates the layout and binds the widgets, then sends
 * five asynchronous POST requests to one endpoint, each told apart by its "act" body parameter,
 * and attaches click listeners. Each response is parsed with Gson into News and stored in its own
 * list field; the matching section is shown only if that list is non-empty. The banner becomes an
 * auto-scrolling ViewPager with dot indicators, two lists feed NewsAdapter list views, and two
 * fill horizontal galleries. Tapping an item opens News_detailsActivity with that News.DataInfo
 * under the "news" extra, while section headers make MainActivity switch fragments.
 */
package com.lorletro.cn.org.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletro.cn.org.MainActivity;
import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.adapter.NewsAdapter;
import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.utils.LogUtil;
import com.lorletro.cn.org.view.activity.News_detailsActivity;
import com.lorletro.cn.org.view.activity.Release_Activity;
import com.lorletro.cn.org.view.activity.Search_Activity;
import com.lorletro.cn.org.view.custom_view.CustomListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 首页
@SuppressLint("ValidFragment")
public class Homepage_Fragment extends Fragment {
	/**
	 * Root of the inflated layout; every findViewById call in this class searches it.
	 */
	private View view;
	/**
	 * Null when built through the no-argument constructor, then replaced with the host activity in
	 * onCreateView before any view, adapter or intent uses it.
	 */
	private Context context;
	private TextView tv_title;
	private CustomListView listview1, listview2;
	private ViewPager vp;
	private NewsAdapter adapter,adapter2;
	/**
	 * In order: banner, government affairs, registration guide, member units and company entries,
	 * each filled by its own request callback and indexed the same way as the views built from it.
	 */
	private List<News.DataInfo> lists, lists2, lists3, lists4, lists5;
	private LinearLayout id_gallery1, id_gallery2;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built once per fragment and shared by the banner and both galleries: images cached in memory
	 * and on disk, decoded as RGB_565 and scaled exactly to the target view.
	 */
	private DisplayImageOptions options;
	private RelativeLayout rl2, rl3, rl4, rl5, rl_release;
	private LinearLayout hll1;

	/**
	 * Banner page views, rebuilt by the myadapter constructor; its size gives the page count, the
	 * dot count and the modulus of the auto-scroll step.
	 */
	private List<ImageView> data = new ArrayList<ImageView>();

	private EditText etsreach;

	/**
	 * Delegates with a null context so the image options are still built.
	 */
	public Homepage_Fragment() {
		this(null);
	}

	public Homepage_Fragment(Context context) {
		this.context = context;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Takes the host activity as context; the cast to Activity needs the fragment to be
		// attached, which holds while its view is being created.
		context = getActivity();
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Inflated with a null parent, so the view is returned unattached and handed back to the
		// framework below.
		view = inflater.inflate(R.layout.fragment_homepage, null);
		// Must run before the requests and listeners, because both the callbacks and addlistener
		// use the widget fields it sets.
		initview();
		// The four requests after this run asynchronously and may complete in any order; each
		// callback touches only its own list and section.
		initdata_banner();
		initdata_governmentaffairs();
		initdata_registeraffairs();
		initdata_agencyshow();
		initdata_companyshow();
		addlistener();
		return view;
	}

	private void addlistener() {
		// The adapter for listview1 is built from lists2, so the row position is used directly as
		// the index into lists2.
		listview1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						News_detailsActivity.class);
				intent.putExtra("news", lists2.get(position));
				startActivity(intent);
			}
		});

		listview2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						News_detailsActivity.class);
				intent.putExtra("news", lists3.get(position));
				startActivity(intent);
			}
		});
		// 跳转到搜索界面
		etsreach.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Search_Activity.class);
				startActivity(intent);
			}
		});
		// 跳转到发布界面
		rl_release.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Release_Activity.class);
				startActivity(intent);
			}
		});
		//跳转到子栏目界面
		rl2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs the host to be a MainActivity; the cast throws ClassCastException
				// otherwise. selectedIndex chooses which fragment JunmpFragment switches to.
				MainActivity ma=(MainActivity)getActivity();
				ma.selectedIndex=1;
				ma.JunmpFragment();
			}
		});
		//跳转到子栏目界面
		rl3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity ma=(MainActivity)getActivity();
				ma.selectedIndex=2;
				ma.JunmpFragment();
			}
		});
		//跳转到子栏目界面
		rl4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// rl4 and rl5 both go to index 3 and differ only in Flag, 0 here and 1 for rl5.
				MainActivity ma=(MainActivity)getActivity();
				ma.selectedIndex=3;
				ma.Flag=0;
				ma.JunmpFragment();
			}
		});
		//跳转到子栏目界面
		rl5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity ma=(MainActivity)getActivity();
				ma.selectedIndex=3;
				ma.Flag=1;
				ma.JunmpFragment();
			}
		});
	}

	private void initview() {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		listview1 = (CustomListView) view.findViewById(R.id.listview1);
		listview2 = (CustomListView) view.findViewById(R.id.listview2);
		id_gallery1 = (LinearLayout) view.findViewById(R.id.id_gallery1);
		id_gallery2 = (LinearLayout) view.findViewById(R.id.id_gallery2);
		rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
		rl3 = (RelativeLayout) view.findViewById(R.id.rl3);
		rl4 = (RelativeLayout) view.findViewById(R.id.rl4);
		rl5 = (RelativeLayout) view.findViewById(R.id.rl5);
		hll1 = (LinearLayout) view.findViewById(R.id.hll1);
		etsreach = (EditText) view.findViewById(R.id.et_sreach);
		// TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that opens
		// the search screen.
		etsreach.setInputType(InputType.TYPE_NULL); 
		rl_release = (RelativeLayout) view.findViewById(R.id.rl_release);
		//如果不是普通成员、编辑时间不为0并且用户ID不为-1 就显示发布按钮
		if(!User_Info.User_groupid.equals("5") && ! User_Info.User_edittime.equals("0") && ! User_Info.User_id.equals("-1")){
			rl_release.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Endpoint shared by all five requests; the "act" body parameter selects what each one
	 * returns.
	 */
	private String url = "http://www.app-server.example/app/index.php";

	private void initdata_banner() {
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("act", "get_index_banner");
		// Errors and cancellations are ignored, so if the request fails the banner stays hidden.
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("--------" + result);
				Gson gson = new Gson();
				News news = gson.fromJson(result, News.class);
				// A null or empty info list leaves the banner hidden and no auto-scroll is
				// started.
				lists = news.getInfo();
				if (lists != null && lists.size() != 0) {
					setPagerView();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cancelledException) {

			}
		});
	}

	private void setPagerView() {
		// The pager is looked up only once banner data exists, so vp stays null until then; the
		// Handler and ScrollTask only run after startAd below.
		vp = (ViewPager) view.findViewById(R.id.guideViewPager);
		// Creating the adapter fills data, which initDots needs next to size the dot array.
		vp.setAdapter(new myadapter());
		hll1.setVisibility(View.VISIBLE);
		initDots();
		// Added after initDots so the dots exist before any page change reaches the listener.
		vp.addOnPageChangeListener(new myListener());

		// 开启轮询
		startAd();

	}

	/**
	 * Pager adapter over the prebuilt ImageViews in data. instantiateItem adds the stored view and
	 * returns it, so the identity check in isViewFromObject matches it. destroyItem removes the
	 * view again, so the same instance can be added back later.
	 */
	class myadapter extends PagerAdapter {

		public myadapter() {
			// Builds one ImageView per banner entry into the fragment-level data list, cleared
			// first so that an adapter for a view made again holds only the new images.
			data.clear();
			for (int i = 0; i < lists.size(); i++) {
				ImageView iv = (ImageView) View.inflate(context,
						R.layout.viewpager_item, null);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(lists.get(i).getThumb(), iv, options);
				data.add(iv);
			}
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		// 销毁item
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 实例化item
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Reuses the stored view instead of inflating a new one; this works because
			// destroyItem has already removed it from the container.
			ImageView iv = data.get(position);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the banner entry whose index equals this page's position, since data
					// and lists are built in the same order.
					Intent intent = new Intent(context,
							News_detailsActivity.class);
					intent.putExtra("news",
							lists.get(position));
					startActivity(intent);
				}
			});
			container.addView(iv);
			return iv;
		}
	}

	/**
	 * Page whose dot is currently enabled, so the next selection knows which dot to turn off.
	 */
	private int oldPosition = 0;
	private ImageView[] dots;// 存放点的集合
	/**
	 * Written by the scheduler thread and by page selection on the main thread, hence volatile.
	 */
	private volatile int currentIndex;// viewpager滑到哪里了
	// 点的监听器
	class myListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Also taken from manual swipes, so auto-scroll continues from the page the user
			// chose.
			currentIndex = position;
			// 把新的点设置为选中状态，旧的点取消选中
			dots[currentIndex].setEnabled(true);
			dots[oldPosition].setEnabled(false);

			// The title comes from the banner entry at the same index; lists and data have equal
			// length.
			tv_title.setText(lists.get(currentIndex).getTitle());
			oldPosition = position;
		}

	}

	// 每隔多少秒发送一次消息，让viewpager跳到下一页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the thread that created the fragment, moving the pager outside the scheduler
		// thread. Changing the page fires onPageSelected, which updates the dots and the title.
		public void handleMessage(android.os.Message msg) {
			vp.setCurrentItem(currentIndex);
		}
	};
	// 创建线程池
	private ScheduledExecutorService scheduledExecutorService;

	// 任务
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Synchronized on the pager, so vp must already be set, which startAd guarantees by
			// running only after setPagerView.
			synchronized (vp) {
				// Wraps around, e.g. with 3 pages: 0 to 1, 1 to 2, then 2 to (2 + 1) % 3 = 0, back
				// to the first page.
				currentIndex = (currentIndex + 1) % data.size();
				// 发送消息，让他跳到下一页
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private void startAd() {
		// A new executor is created each time setPagerView runs; onDestroyView shuts it down.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First step after 1 second, then every 2 seconds at a fixed rate, on one background
		// thread.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1L,
				2L, TimeUnit.SECONDS);
	}

	private void initDots() {
		// Dots are appended to this container each time initDots runs.
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		// One dot per page, so page and dot indexes match.
		dots = new ImageView[data.size()];
		for (int i = 0; i < data.size(); i++) {
			dots[i] = new ImageView(context);
			dots[i].setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dots[i].setImageResource(R.drawable.drawable_point_indicator);
			// 初始时所有点都是未选中状态
			dots[i].setPadding(9, 0, 0, 0);
			// The enabled state marks the selected dot; all start off and the current one is
			// switched on below.
			dots[i].setEnabled(false);
			ll.addView(dots[i]);
		}
		// Marks the starting page, the new ViewPager's initial item 0, also when the view is made
		// again.
		currentIndex = 0;
		oldPosition = 0;
		dots[currentIndex].setEnabled(true);
		tv_title.setText(lists.get(currentIndex).getTitle());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 停止轮播
		if (scheduledExecutorService != null) {
			// Stops the scroll task when the view goes away; a new executor is created only if the
			// banner loads again.
			scheduledExecutorService.shutdownNow();
		}
	}

	// -------------------------------
	// 政务公开
	// -------------------------------
	private void initdata_governmentaffairs() {
		RequestParams params = new RequestParams(url);
		// Same request pattern as the banner, but on success this fills the first list view and
		// shows its section.
		params.addBodyParameter("act", "get_index_affairs");
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				News news = gson.fromJson(result, News.class);
				lists2 = news.getInfo();
				if (lists2 != null && lists2.size() != 0) {
					rl2.setVisibility(View.VISIBLE);
					// The adapter is set only for a non-empty list, so row clicks always have a
					// matching lists2 entry.
					adapter = new NewsAdapter(context, lists2);
					listview1.setAdapter(adapter);
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cancelledException) {

			}
		});
	}

	// -------------------------------
	// 公司注册指南
	// -------------------------------
	
	private void initdata_registeraffairs() {
		RequestParams params = new RequestParams(url);
		// Same pattern, feeding the second list view and revealing rl3.
		params.addBodyParameter("act", "get_index_register");
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				News news = gson.fromJson(result, News.class);
				lists3 = news.getInfo();
				if (lists3 != null && lists3.size() != 0) {
					rl3.setVisibility(View.VISIBLE);
					adapter2 = new NewsAdapter(context, lists3);
					listview2.setAdapter(adapter2);
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cancelledException) {

			}
		});
	}

	// -------------------------------
	// 成员单位
	// -------------------------------
	private void initdata_agencyshow() {
		RequestParams params = new RequestParams(url);
		// On success this fills the first horizontal gallery and reveals rl4.
		params.addBodyParameter("act", "get_index_institution");
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				News news = gson.fromJson(result, News.class);
				lists4 = news.getInfo();
				if (lists4 != null && lists4.size() != 0) {
					rl4.setVisibility(View.VISIBLE);
					initHorizontalScrollView();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cancelledException) {

			}
		});
	}

	// -------------------------------
	// 企业风采
	// -------------------------------
	private void initdata_companyshow() {
		RequestParams params = new RequestParams(url);
		// On success this fills the second horizontal gallery and reveals rl5.
		params.addBodyParameter("act", "get_index_enterprise");
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				News news = gson.fromJson(result, News.class);
				lists5 = news.getInfo();
				if (lists5 != null && lists5.size() != 0) {
					rl5.setVisibility(View.VISIBLE);
					initHorizontalScrollView2();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cancelledException) {

			}
		});
	}

	// 成员单位的展示
	private void initHorizontalScrollView() {
		// Each item is inflated against the gallery with attachToRoot false, so the gallery's
		// layout params apply, and is then added explicitly.
		for (int i = 0; i < lists4.size(); i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.news_horizontalscrollview_item, id_gallery1, false);
			ImageView img = (ImageView) view
					.findViewById(R.id.id_index_gallery_item_image);
			imageLoader.displayImage(lists4.get(i).getThumb(), img, options);
			TextView tvname = (TextView) view
					.findViewById(R.id.id_index_gallery_item_text);
			tvname.setText(lists4.get(i).getTitle());
			id_gallery1.addView(view);
			// The entry is captured in a final local, so each image opens its own item no matter
			// which loop index it came from.
			final News.DataInfo news = lists4.get(i);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							News_detailsActivity.class);
					intent.putExtra("news", news);
					startActivity(intent);
				}
			});
		}
	}

	// 企业风采的展示
	private void initHorizontalScrollView2() {
		// Same construction as the member-unit gallery, using lists5 and id_gallery2.
		for (int i = 0; i < lists5.size(); i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.news_horizontalscrollview_item, id_gallery2, false);
			ImageView img = (ImageView) view
					.findViewById(R.id.id_index_gallery_item_image);
			imageLoader.displayImage(lists5.get(i).getThumb(), img, options);
			TextView tvname = (TextView) view
					.findViewById(R.id.id_index_gallery_item_text);
			tvname.setText(lists5.get(i).getTitle());
			id_gallery2.addView(view);
			final News.DataInfo news = lists5.get(i);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							News_detailsActivity.class);
					intent.putExtra("news", news);
					startActivity(intent);
				}
			});
		}
	}

}
