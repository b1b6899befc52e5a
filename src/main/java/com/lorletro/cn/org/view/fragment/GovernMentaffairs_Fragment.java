/*
 * Shows a government-affairs news screen: a horizontal strip of category tabs above a
 * pull-to-refresh list, with an auto-rotating image pager added as a list header when the server
 * returns banner items. getTitleInfo fills titleList with ten maps, each pairing a request action
 * with a tab label. initTitleGroup builds one tab per map and loads the selected one; a tab tap
 * goes through selectTab, which moves the indicator, clears the list and reloads. Querydada posts
 * act with page 0, parses the JSON with Gson, then builds the banner and fills the adapter;
 * LoadMore posts the current page and appends. The banner timer ticks on a background executor,
 * hands each tick to handler, and is stopped in onDestroyView.
 */
package com.lorletro.cn.org.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletro.cn.org.R;
import com.lorletro.cn.org.adapter.NewsAdapter;
import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.tools.BaseTools;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.AppUtil;
import com.lorletro.cn.org.utils.LogUtil;
import com.lorletro.cn.org.view.activity.News_detailsActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 政务要闻
 */
public class GovernMentaffairs_Fragment extends Fragment implements XListView.IXListViewListener{
	private View view,headview;
	private XListView listview;
	private NewsAdapter adapter;
	private Context context;
	/** 页面左右布局 **/
	private HorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private ImageView mImageView;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Index into titleList of the selected tab; it also equals that tab's view id.
	 */
	private int columnSelectIndex = 0;//当前选中的标签
	private int mScreenWidth = 0;
	/**
	 * Start X of the next indicator slide; it is 0 until a tab is chosen, so the first slide
	 * starts from the left edge.
	 */
	private float mCurrentCheckedRadioLeft;//上次选中标签距离左边的位置
	
	/**
	 * Each map holds "act" (the action sent to the server) and "title" (the tab label); list order
	 * gives tab order and ids.
	 */
	private List<Map<String,Object>> titleList = new ArrayList<Map<String,Object>>();
	
	/**
	 * Action of the selected tab, sent with every request and used as the key for the stored
	 * refresh time.
	 */
	private String act;
	/**
	 * page is the next page to request; oldPosition is the banner dot enabled before the latest
	 * page change.
	 */
	private int page,oldPosition;
	/**
	 * Volatile because ScrollTask writes it on the executor thread while handler reads it on the
	 * thread that created the fragment.
	 */
	private volatile int currentIndex;
	//轮播图片
    private List<News.DataInfo> lists,lists2;
    private TextView banner_tv_title;
    private ViewPager vp;
    /**
     * Banner ImageViews, index-aligned with lists and with dots.
     */
    private List<ImageView> data=new ArrayList<ImageView>();
    private DisplayImageOptions options;
    private ImageView[] dots;
    private Myadapter pageadapter;
    private LinearLayout banner_ll1;
    private ImageLoader imageLoader=ImageLoader.getInstance();
    
    private String url="http://api.example/app/affairs.php";
    
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The message carries no data; the target page is read from currentIndex.
			vp.setCurrentItem(currentIndex);
		}
	};
	public GovernMentaffairs_Fragment() {
		// Passes a null context; onCreateView replaces it with the host activity.
		this(null);
	}
	public GovernMentaffairs_Fragment(Context context) {
		super();
		this.context=context;
		// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and the images are cached in memory
		// and on disk.
		options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.fragment_governmentaffairs, null);
		// The cast requires the host to be an Activity; selectTab uses this width to centre the
		// chosen tab.
		mScreenWidth=BaseTools.getWindowsWidth((Activity) context);
		// initview must run first because the later steps use its views and adapter; getTitleInfo
		// must fill titleList before initTitleGroup reads it.
		initview();
		getTitleInfo();
		initTitleGroup();
		Addlistener();
		return view;
	}
	private void Addlistener(){
		listview.setPullLoadEnable(true);		//开启加载更多
		listview.setPullRefreshEnable(true);	//开启下拉刷新
		listview.setXListViewListener(this);
		// act was already set by initTitleGroup, so this reads the time stored for the first
		// category.
		listview.setRefreshTime(AppUtil.getRefreashTime(context, act));//获得刷新时间
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent=new Intent(context,News_detailsActivity.class);
				// Header rows come ahead of the data: the XListView refresh header, and the banner
				// headview only while the category has a banner.
				intent.putExtra("news", adapter.Getlists().get(position-listview.getHeaderViewsCount()));
				startActivity(intent);
			}
		});
	}
	@SuppressLint("InflateParams")
	private void initview(){
		mRadioGroup_content = (LinearLayout) view.findViewById(R.id.GovernMentRadioGroup_content);
		mColumnHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.GovernMentHorizontalScrollView);
		mImageView = (ImageView) view.findViewById(R.id.GovernMentimg1);
		listview=(XListView) view.findViewById(R.id.GovernMent_xlistView);
		headview=LayoutInflater.from(context).inflate(R.layout.listview_headerview, null);
		vp=(ViewPager) headview.findViewById(R.id.banner_ViewPager);
		banner_tv_title=(TextView) headview.findViewById(R.id.banner_tv_title);
		banner_ll1=(LinearLayout) headview.findViewById(R.id.banner_ll1);
		vp.addOnPageChangeListener(new MyListener());
		// lists2 is still null here; rows arrive later through setDatas.
		adapter=new NewsAdapter(context, lists2);
		listview.setAdapter(adapter);
		// Stays hidden until a load returns at least one row.
		listview.setVisibility(View.INVISIBLE);
	}
	/**
	 * 初始化数据
	 */
	private void getTitleInfo() {
		Map<String, Object> map = null;
		map = new HashMap<String, Object>();
		map.put("act", "get_statecouncil_list");
		map.put("title", "国务院公告");
		titleList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("act", "get_buwei_list");
		map.put("title", "部委公告");
		titleList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("act", "get_government_list");
		map.put("title", "政府文件");
		titleList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("act", "get_policy_list");
		map.put("title", "政策解读");
		titleList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("act", "get_legal_list");
		map.put("title", "法律法规");
		titleList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("act", "get_personnel_list");
		map.put("title", "人事任免");
		titleList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("act", "get_examination_list");
		map.put("title", "公招考试");
		titleList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("act", "get_merchants_list");
		map.put("title", "招商投标");
		titleList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("act", "get_convenience_list");
		map.put("title", "便民通知");
		titleList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("act", "get_other_list");
		map.put("title", "其他公告");
		titleList.add(map);
	}
	
	/**
	 * 初始化选项卡及其点击事件
	 */
	private void initTitleGroup() {
		mRadioGroup_content.removeAllViews();
        int count = titleList.size();//按钮个数
        for (int i = 0; i < count; i++) {
        	Map<String,  Object> map = titleList.get(i);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	params.leftMargin = 20;
        	params.rightMargin = 20;
        	TextView columnTextView = new TextView(context);
        	columnTextView.setTextAppearance(context,R.style.top_category_scroll_view_item_text);
        	// The id is the titleList index, which lets the click handler and selectTab look up
        	// the tab's action.
        	columnTextView.setId(i);
        	columnTextView.setText(map.get("title")+"");
        	columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color));//设置按钮的样式
        	// Only the tab at columnSelectIndex (0 at start) is selected and loaded, so opening
        	// the screen sends a single request.
        	if (columnSelectIndex == i) {//如果按钮被选中后，被选中的按钮  样式改变
        		columnTextView.setSelected(true);
        		act=""+titleList.get(i).get("act");
        		Querydada();//加载数据
        	}
        	columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else{
                            localView.setSelected(true);
                            // act must be set before selectTab, because selectTab ends in
                            // Querydada, which sends act.
                            act=""+titleList.get(v.getId()).get("act");
                            selectTab(v.getId());
                        }
                    }
                }
            });
        	mRadioGroup_content.addView(columnTextView, i, params);
        }
	}
	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);//获取某个控件
			int measuredWidth = checkView.getMeasuredWidth();//获取分配到控件的空间距离
			int l = checkView.getLeft();
			// Centres the tab on screen: with left 600, width 120 and screen width 1080, x = 60 +
			// 600 - 540 = 120.
			int x = measuredWidth / 2 + l - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(x, 0);
		}
		
		//判断是否选中   颜色变化
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				AnimationSet animationSet = new AnimationSet(true);
				// Slides the underline from the old left edge to the new one in 300 ms; fillAfter
				// keeps it at the end position.
				TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft,checkView.getLeft(), 0f, 0f);
				animationSet.addAnimation(translateAnimation);
				animationSet.setFillBefore(true);
				animationSet.setFillAfter(true);
				animationSet.setDuration(300);
				mImageView.startAnimation(animationSet);
				mCurrentCheckedRadioLeft = checkView.getLeft();
				// Resizes the underline to the tab's width and 2 px high, pinned to the bottom of
				// its RelativeLayout.
				RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(checkView.getRight()- checkView.getLeft(), 2);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
				mImageView.setLayoutParams(layoutParams);
			}else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
		// The dialog is closed in Querydada's onFinished; clearing the rows and removing the
		// header first keeps the old category's rows and banner from showing, and setPagerView
		// adds the header back only if the new response has a banner.
		ProgressDialogTools.showProgressDialog(context);//加载提示框
		adapter.ClearDatas();
		listview.removeHeaderView(headview);
		adapter.notifyDataSetChanged();
		listview.setVisibility(View.INVISIBLE);
		Querydada();//加载数据
	}
	/**
	 * 设置轮播
	 */
	private void setPagerView(){
		for(int i=0;i<lists.size();i++){
			// One view per banner item; ImageLoader fills each image asynchronously with the
			// shared options.
			ImageView iv=(ImageView)View.inflate(context, R.layout.viewpager_item, null);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(lists.get(i).getThumb(), iv, options);
			data.add(iv);
		}
		// The adapter is reused across loads; Querydada clears data first, so its count matches
		// the new banner.
		if(pageadapter==null){
			pageadapter=new Myadapter();
		}
		vp.setAdapter(pageadapter);
		initDots();
		startAd();
		// The header is added only after the pager, dots and timer are ready.
		listview.addHeaderView(headview);
	}
	/**
	 * 加载点
	 */
	private void initDots(){
		// Resets to the first slide; setPagerView only runs with a non-empty banner, so dots[0]
		// and lists.get(0) exist.
		currentIndex=0;
		oldPosition=0;
		banner_ll1.removeAllViews();
		dots=new ImageView[data.size()];
		for(int i=0;i<data.size();i++){
			dots[i]=new ImageView(context);
			dots[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dots[i].setImageResource(R.drawable.drawable_point_indicator);
			dots[i].setPadding(9, 0, 0, 0);
			dots[i].setEnabled(false);
			banner_ll1.addView(dots[i]);
		}
		dots[currentIndex].setEnabled(true);
		banner_tv_title.setText(lists.get(currentIndex).getTitle());
	}
	private class ScrollTask implements Runnable{
		@Override
		public void run(){
			synchronized(vp){
				// Wraps around: with 3 images the index goes 0, 1, 2, 0.
				currentIndex=(currentIndex+1)%data.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}
	private void startAd(){
		if(scheduledExecutorService==null){
			LogUtil.i("------------------------------------------");
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// First tick after 1 second, then one every 2 seconds.
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),1, 2, TimeUnit.SECONDS);
		}else{
			// Stopping the old executor before scheduling a new one leaves a single ScrollTask
			// advancing the pager.
			scheduledExecutorService.shutdownNow();
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),1, 2, TimeUnit.SECONDS);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 停止轮播
		if(scheduledExecutorService!=null){
			// Stops the ticks once the view, and the pager they drive, are gone.
			scheduledExecutorService.shutdownNow();
		}
	}
	class MyListener implements ViewPager.OnPageChangeListener{
		/**
		 * 当滑动状态改变时调用
		 */
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        /**
         * 当前页面被滑动时调用
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * 当前新的页面被选中时调用
         */
        @Override
        public void onPageSelected(int position) {
        	// 设置底部小点选中状态
        	currentIndex=position;
			// Moving from slide 2 to 0 enables dot 0, disables dot 2 and shows the title of
			// lists[0].
			dots[currentIndex].setEnabled(true);
			dots[oldPosition].setEnabled(false);
			banner_tv_title.setText(lists.get(currentIndex).getTitle());
			oldPosition=position;
        }
    }
	class Myadapter extends PagerAdapter {
		@Override
		public int getCount() {
			// One page per prebuilt ImageView in data.
			return data.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int i, Object object) {
			// Removing the view lets instantiateItem add the same ImageView again later.
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Reuses the prebuilt view; a tap opens the detail screen for the banner item at the
			// same position.
			ImageView iv=data.get(position);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(context,News_detailsActivity.class);
					it.putExtra("news", lists.get(position));
					startActivity(it);
				}
			});
			container.addView(iv);
			return iv;
		}
	}
	@Override
	public void onLoadMore() {
		LoadMore();
	}

	@Override
	public void onRefresh() {
		// No request is sent: after 2 seconds it stores the refresh time under act, shows the
		// no-more-data toast and ends the refresh animation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				AppUtil.setRefreashTime(context, act);
				Toast.makeText(context, "没有更多数据啦", Toast.LENGTH_LONG).show();
				listview.stopRefresh();
			}
		}, 2000);
	}
	/**
	 * @description 下载数据
	 */
	private void Querydada(){
		// Each load starts from page 0 with an empty banner list, so the banner is rebuilt from
		// this response alone.
		data.clear();
		page=0;
		RequestParams params=new RequestParams(url);
		params.addBodyParameter("act", act);
		params.addBodyParameter("page", page+"");
		x.http().post(params,new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFinished() {
				// Runs after both success and error, so the dialog opened by selectTab is always
				// closed.
				ProgressDialogTools.closeProgressDialog();
			}
			@Override
			public void onSuccess(String arg0) {
				Gson gson=new Gson();
				// News carries two lists: getBanner for the pager and getInfo for the rows.
				News news=gson.fromJson(arg0, News.class);
				lists=news.getBanner();
				if(lists!=null&&lists.size()!=0){
					setPagerView();
				}
				lists2=news.getInfo();
				if(lists2!=null&&lists2.size()!=0){
					// setDatas replaces the rows; page then becomes 1, so the first LoadMore asks
					// for page 1.
					adapter.setDatas(lists2);
					adapter.notifyDataSetChanged();
					listview.setVisibility(View.VISIBLE);
					page++;
				}
			}
		});
	}
	/**
	 * @description 更多下载
	 */
	private void LoadMore(){
		// Uses page as left by earlier loads, without resetting it.
		RequestParams params=new RequestParams(url);
		params.addBodyParameter("act", act);
		params.addBodyParameter("page", page+"");
		x.http().post(params,new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFinished() {
				// Ends the load-more footer after success or error alike.
				listview.stopLoadMore();
			}
			@Override
			public void onSuccess(String arg0) {
				Gson gson=new Gson();
				News news=gson.fromJson(arg0, News.class);
				lists2=news.getInfo();
				if(lists2!=null&&lists2.size()!=0){
					adapter.addAll(lists2);
					adapter.notifyDataSetChanged();
					// page moves on only when rows arrive, so an empty reply leads the next
					// LoadMore to ask for the same page again.
					page++;
				}else{
					Toast.makeText(context, "没有更多数据啦", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
