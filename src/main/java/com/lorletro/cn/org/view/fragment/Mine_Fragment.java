/*
 * Drives the user's "mine" page, a swipe list with a header of tabs and profile controls that
 * shows one of three item sets: locally stored browsing history, the user's server-side
 * collection, or the user's own published items. The integer `type` records which tab filled the
 * adapter, and the swipe listener reads it to choose the matching delete path. History reads and
 * deletes go synchronously through the xUtils database. Collection and release data come from
 * asynchronous HTTP posts whose callbacks refill or trim the shared adapter and close the progress
 * dialog each click opened.
 */
package com.lorletro.cn.org.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletro.cn.org.App;
import com.lorletro.cn.org.R;
import com.lorletro.cn.org.User_Info;
import com.lorletro.cn.org.adapter.News_deleteAdapter;
import com.lorletro.cn.org.model.News;
import com.lorletro.cn.org.tools.ProgressDialogTools;
import com.lorletro.cn.org.utils.LogUtil;
import com.lorletro.cn.org.view.activity.LoginActivity;
import com.lorletro.cn.org.view.activity.News_detailsActivity;
import com.lorletro.cn.org.view.activity.Release_Activity;
import com.lorletro.cn.org.view.activity.Seting_Activity;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我 主页
 */
public class Mine_Fragment extends Fragment {

    private View view;
    /**
     * Assigned in QuerryData, which runs in onCreateView before any listener exists, so
     * Delete_History can rely on it being set.
     */
    private DbManager manager;
    /**
     * Raw history rows in database order, oldest first as read back by findAll; only QuerryData
     * uses it.
     */
    private List<News.DataInfo> list;
    private SwipeListView listview;
    private Context context;
    private News_deleteAdapter adapter;
    /**
     * The list most recently handed to the adapter, replaced by each query method.
     */
    private List<News.DataInfo> lists;
    private RadioButton mrb1;
    private RadioButton mrb2;
    private RadioButton mrb3;
    private TextView tvuser_name;
    private TextView userseting;
    private TextView userrelease;

    /**
     * The no-argument form lets Android re-create the fragment itself, for example after a
     * configuration change.
     */
    public Mine_Fragment() {
    }

    /**
     * The context stored here is overwritten by getActivity() in onCreateView.
     */
    public Mine_Fragment(Context context) {
        this.context = context;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is inflated without a parent and returned as the fragment's root; the host
        // attaches it.
        view = inflater.inflate(R.layout.mine_homepage, null);
        // The order matters: initview creates the adapter and header widgets, QuerryData fills the
        // history tab, and addlistener needs the widgets to exist.
        initview();
        QuerryData();
        addlistener();
        return view;
    }

    /**
     * Which tab filled the adapter: 0 history, 1 collection, 2 release. It starts at 0, matching
     * the history load done in onCreateView.
     */
    private int type;

    @Override
    public void onResume() {
        // Runs on every resume so the header reflects login changes made in other activities. The
        // release tab and release button are hidden when the group id is "5", the edit time is
        // "0", or the user id is the "-1" not-logged-in marker.
        if (User_Info.User_groupid.equals("5")||User_Info.User_edittime.equals("0")||User_Info.User_id.equals("-1")){
            mrb3.setVisibility(View.GONE);
            userrelease.setVisibility(View.GONE);
        }else {
            userrelease.setVisibility(View.VISIBLE);
            mrb3.setVisibility(View.VISIBLE);
        }
        // A user name of "-1" also means nobody is logged in, so the header shows the
        // login/register prompt instead.
        if (!User_Info.User_name.equals("-1")){
            tvuser_name.setText(User_Info.User_name);
        }else {
            tvuser_name.setText("登录/注册");
        }
        super.onResume();

    }

    @SuppressLint("InflateParams")
    private void initview() {
        listview = (SwipeListView) view.findViewById(R.id.mine_listview);
        // The header becomes list position 0, which is why every adapter index below is the list
        // position minus one.
        final View headview = LayoutInflater.from(context).inflate(R.layout.mine_listview_headerview, null);
        mrb1 = (RadioButton) headview.findViewById(R.id.mrb1);
        mrb2 = (RadioButton) headview.findViewById(R.id.mrb2);
        mrb3 = (RadioButton) headview.findViewById(R.id.mrb3);
        tvuser_name = (TextView) headview.findViewById(R.id.tvuser_name);
        userseting = (TextView) headview.findViewById(R.id.userseting);
        userrelease = (TextView) headview.findViewById(R.id.userrelease);
        listview.addHeaderView(headview);
        adapter = new News_deleteAdapter(context, lists);
        listview.setAdapter(adapter);
    }

    private void addlistener() {
        mrb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history tab needs no login and no progress dialog because its query is a
                // synchronous local read.
                type = 0;
                QuerryData();
            }
        });
        mrb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User_Info.User_id.equals("-1")) {
                    Toast.makeText(context, "亲！你还没有登录", Toast.LENGTH_LONG).show();
                } else {
                    ProgressDialogTools.showProgressDialog(context);
                    // Clearing before the request means that if the server returns nothing usable,
                    // the list stays empty rather than showing the previous tab's rows.
                    adapter.ClearDatas();
                    adapter.notifyDataSetChanged();
                    type = 1;
                    QuerryCollectionData();
                }
            }
        });
        mrb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User_Info.User_id.equals("-1")) {
                    Toast.makeText(context, "亲！你还没有登录", Toast.LENGTH_LONG).show();
                } else {

                    ProgressDialogTools.showProgressDialog(context);
                    adapter.ClearDatas();
                    adapter.notifyDataSetChanged();
                    type = 2;
                    QuerryReleaseData();
                }
            }
        });
        tvuser_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!User_Info.User_id.equals("-1")){
                    Toast.makeText(context,"亲！你已经登录！不能重复登录哦!" ,Toast.LENGTH_LONG).show();
                }else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        userseting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(context, Seting_Activity.class);
                startActivity(intent);
            }
        });
        userrelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,Release_Activity.class);
                startActivity(intent);
            }
        });
        listview.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickBackView(int position) {
                // Tapping the revealed back view deletes the row from whichever source is showing.
                // Only the two network deletes open a dialog, and their onFinished closes it.
                if (type == 0) {
                    Delete_History(position);
                } else if (type == 1) {
                    ProgressDialogTools.showProgressDialog(context);
                    Delete_Collection(position);
                } else if (type == 2) {
                    ProgressDialogTools.showProgressDialog(context);
                    Delete_Release(position);
                }

            }

            @Override
            public void onClickFrontView(int position) {
                Intent intent = new Intent(context, News_detailsActivity.class);
                // Subtracting one skips the header. Tapping the first data row gives position 1
                // and adapter index 0.
                intent.putExtra("news", adapter.Getlists().get(position -1));
                startActivity(intent);

            }
        });
    }

    /**
     * 查询浏览历史纪录
     */
    private void QuerryData() {
        // Clearing the adapter first means an empty result or a database error leaves an empty
        // list.
        adapter.ClearDatas();
        adapter.notifyDataSetChanged();
        // The database is looked up through the application's DaoConfig on each call, so the
        // fragment must be attached to an App activity.
        manager = x.getDb(((App) getActivity().getApplicationContext()).getDaoConfig());
        try {
            list = manager.selector(News.DataInfo.class).findAll();
            try {
                // An empty table is handled the same way as a null result, with a toast and
                // nothing added.
                if (list != null && list.size() != 0) {
                    lists = new ArrayList<>();
                    // The list is filled from the end to show the newest rows first, stopping
                    // after five. With 8 rows, indices 7, 6, 5, 4 and 3 are taken and the loop
                    // breaks when i is 4. With 3 rows, it takes 2, 1 and 0 and ends normally.
                    for (int i = 0; i < list.size(); i++) {
                        lists.add(list.get(list.size() - i - 1));
                        if (i == 4) {
                            break;
                        }
                    }
                    adapter.setDatas(lists);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "没有历史浏览纪录", Toast.LENGTH_LONG).show();
                }
            } catch (IndexOutOfBoundsException e) {
                LogUtil.i("--------异常信息-----------" + e);
            }
        } catch (DbException e) {
            LogUtil.i("--------异常信息-----------" + e);
        }

    }

    /**
     * 清除浏览纪录
     */
    private void Delete_History(int position) {
        try {
            // The database row is deleted before the adapter entry, and the same index is used for
            // both. A DbException skips the adapter removal, so the screen stays in step with
            // storage.
            manager.delete(adapter.Getlists().get(position - 1));
            adapter.RemoveData(position - 1);
            adapter.notifyDataSetChanged();
            // Closes the swiped row's back view using the list position, not the adapter index.
            listview.closeAnimate(position);
        } catch (DbException e) {
            LogUtil.i("--------异常信息-----------" + e);
        }
    }

    /**
     * 用户收藏
     */
    private void QuerryCollectionData() {
        RequestParams params = new RequestParams("http://www.app-server.example/app/collect.php");
        // The "act" parameter selects the listing action on this endpoint; Delete_Collection posts
        // to the same endpoint with a remove action.
        params.addBodyParameter("act", "collect_list");
        params.addBodyParameter("userid", User_Info.User_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of "0" means no data. The server's info message is shown and the list
                    // is left empty. Any other code is treated as a News payload.
                    if (jsonObject.getString("code").equals("0")) {
                        adapter.ClearDatas();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, jsonObject.getString("info"), Toast.LENGTH_LONG).show();
                    } else {
                        Gson gson = new Gson();
                        // Gson maps the whole response into News, and getInfo supplies the rows.
                        // If the rows are null or empty, the adapter keeps the empty state set by
                        // the tab click.
                        News news = gson.fromJson(result, News.class);
                        lists = news.getInfo();
                        if (lists != null && lists.size() != 0) {
                            adapter.setDatas(lists);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.i("---------------异常信息------------" + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only show a toast. The list stays cleared, and onFinished still dismisses
                // the dialog.
                Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so the dialog
                // opened by the tab click is always dismissed here.
                ProgressDialogTools.closeProgressDialog();
            }
        });
    }

    /**
     * 删除收藏
     */
    private void Delete_Collection(final int position) {
        RequestParams params = new RequestParams("http://www.app-server.example/app/collect.php");
        params.addBodyParameter("userid", User_Info.User_id);
        // Type and itemid are read from the row before the request starts. The position is
        // captured as final so the callback can remove the same row.
        params.addBodyParameter("type", adapter.Getlists().get(position - 1).getType());
        params.addBodyParameter("itemid", adapter.Getlists().get(position - 1).getItemid());
        params.addBodyParameter("act", "collect_remove");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("------------" + result);
                    JSONObject object = new JSONObject(result);
                    // The server's info message is shown whatever the outcome; only code "1"
                    // counts as a successful removal.
                    Toast.makeText(context, object.getString("info"), Toast.LENGTH_LONG).show();
                    if (object.getString("code").equals("1")) {
                        adapter.RemoveData(position - 1);
                        adapter.notifyDataSetChanged();
                        // The row is removed locally only after the server confirms. A failed or
                        // unparsable response leaves the row and its open back view in place.
                        listview.closeAnimate(position);
                    }
                } catch (JSONException e) {
                    LogUtil.i("------异常信息------" + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ProgressDialogTools.closeProgressDialog();
            }
        });
    }

    /**
     * 用户发布
     */
    private void QuerryReleaseData() {
        RequestParams params = new RequestParams("http://www.app-server.example/app/user_notice.php");
        // Only the user id is sent; the server decides which items belong to that user.
        params.addBodyParameter("userid", User_Info.User_id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Same response handling as the collection listing: "0" clears the list and
                    // shows the message, and other codes are parsed with Gson as News.
                    if (jsonObject.getString("code").equals("0")) {
                        adapter.ClearDatas();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, jsonObject.getString("info"), Toast.LENGTH_LONG).show();
                    } else {
                        Gson gson = new Gson();
                        News news = gson.fromJson(result, News.class);
                        lists = news.getInfo();
                        if (lists != null && lists.size() != 0) {
                            adapter.setDatas(lists);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.i("---------------异常信息------------" + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                ProgressDialogTools.closeProgressDialog();
            }
        });
    }

    /**
     * 删除发布
     */
    private void Delete_Release(final int position) {
        // Mirrors Delete_Collection but posts to a separate removal endpoint and sends no "act"
        // parameter.
        RequestParams params = new RequestParams("http://www.app-server.example/app/remove_self_notice.php");
        params.addBodyParameter("userid", User_Info.User_id);
        params.addBodyParameter("type", adapter.Getlists().get(position - 1).getType());
        params.addBodyParameter("itemid", adapter.Getlists().get(position - 1).getItemid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("------------" + result);
                    JSONObject object = new JSONObject(result);
                    Toast.makeText(context, object.getString("info"), Toast.LENGTH_LONG).show();
                    // The row is removed locally only when the server returns code "1". The shared
                    // index is position minus one because of the header row.
                    if (object.getString("code").equals("1")) {
                        adapter.RemoveData(position - 1);
                        adapter.notifyDataSetChanged();
                        listview.closeAnimate(position);
                    }
                } catch (JSONException e) {
                    LogUtil.i("------异常信息------" + e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "连接超时！请检查网络设置", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This closes the dialog opened in onClickBackView before Delete_Release was
                // called.
                ProgressDialogTools.closeProgressDialog();
            }
        });
    }

}
