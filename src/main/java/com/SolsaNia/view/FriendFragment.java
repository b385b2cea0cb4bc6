/*
 * Shows a two-pane screen. The left list holds the categories of one ftype group, chosen by the
 * "id" argument. The right list holds paged rows for the selected category. onCreateView sets up
 * the footer and scroll listener and calls GetNum, whose reply fills the left list, takes the row
 * with bsel 1 as tid, then starts getList and init. getList asks for page pageNum of category tid
 * and appends rows to the shared list that totalAdapter shows. Scrolling to rest at the bottom,
 * pulling to refresh and tapping a left row change pageNum, tid or lastPageReached before calling
 * getList again, and all requests share one queue that onDestroy stops.
 */
package com.SolsaNia.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaNia.FriendDetailsActivity;
import com.SolsaNia.R;
import com.SolsaNia.adapter.FriendTitleAdapter;
import com.SolsaNia.adapter.FriendTotalAdapter;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.utils.Data2Bean;
import com.SolsaNia.utils.DataBean;
import com.SolsaNia.utils.StringUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    /**
     * leftview lists categories; rightView lists the rows of the selected category and carries the
     * load-more footer.
     */
    ListView leftview, rightView;
    /**
     * Index into the ftype groups, read from the "id" argument in onCreateView; if the argument
     * has no "id" key it stays 0.
     */
    int id = 0;
    DataBean dataBean;
    /**
     * Categories of the chosen group; left-list positions index it directly in onItemClick.
     */
    List<DataBean.ObjBean.FtypeBean.BlistBean> blistBeens;
    DataBean.ObjBean.FtypeBean.BlistBean blistBean;
    private FriendTitleAdapter titleAdapter;
    private FriendTotalAdapter totalAdapter;
    /**
     * Id of the selected category, sent as ptid by getList; it stays 0 until GetNum or a left-list
     * tap sets it.
     */
    int tid;
    Data2Bean data2Bean;

    /**
     * One past the last visible position, set in onScroll; onLoad restores the scroll with it, so
     * first 10 and 5 visible gives 15 and setSelection(14).
     */
    private int visibleItemCount;
    private int visibleLastIndex = 0;
    public LayoutInflater inflater;
    public View loadmoreView;
    private TextView tv;
    /**
     * Hides the "no more data" footer 500 ms after it is shown.
     */
    Handler handler = new Handler();
    /**
     * 1-based page number sent as num; refresh and category switches reset it to 1, and onLoad
     * increments it.
     */
    int pageNum = 1;
    /**
     * Set when a reply's pageNumber equals totalPage; refresh, category switch and loadComplete
     * clear it.
     */
    public boolean lastPageReached = false;
    /**
     * The one list the right adapter shows; it is only cleared and appended in place, so a notify
     * on the adapter shows each change.
     */
    private List<Data2Bean.ObjBean.ListBean> list = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;//SwipeRefreshLayout下拉刷新
    private RequestQueue queue; // this page's requests, stopped in onDestroy
    private boolean pageRequested; // a next page is asked for and not answered yet

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friend1, container, false);
        this.id = getArguments().getInt("id");
        leftview = (ListView) view.findViewById(R.id.friend1_list1);
        rightView = (ListView) view.findViewById(R.id.friend1_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Inflated without a parent and hidden until the list comes to rest at the bottom.
        loadmoreView = LayoutInflater.from(getContext()).inflate(R.layout.match, null);
        tv = (TextView) loadmoreView.findViewById(R.id.match_tv);
        loadmoreView.setVisibility(View.GONE);
        rightView.setOnScrollListener(this);
        // The footer is added before any adapter is set, which older ListView versions require.
        rightView.addFooterView(loadmoreView);
        leftview.setOnItemClickListener(this);
        GetNum();
        return view;
    }

    /**
     * Loads the category groups, fills the left list and starts the first right-list page; getList
     * and init both depend on this reply having set blistBeens and tid.
     */
    private void GetNum() {
        // The dialog is dismissed on any reply or failure.
        prDialog = new ProgressDialog(getActivity());
        prDialog.setMessage("拼命加载中...");
        prDialog.show();
        if (queue == null) {
            queue = Volley.newRequestQueue(getContext());
        }
        // The tid in this URL comes from SPUtil's stored value, not from the tid field, which is
        // the selected category.
        String url = URLS.GETNUM + "?uid=" + SPUtil.instance.getUid(getContext())
                + "&tid=" + SPUtil.instance.getTid(getContext());
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (prDialog.isShowing()) {
                    prDialog.dismiss();
                }
                // A reply of "err" or an empty body counts as a connection failure.
                if (!result.equals("err")&&result!=null&&!result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int error = jsonObject.getInt("errcode");
                        // Only errcode 1 counts as success. Other codes show the server's message.
                        if (error == 1) {
                            Gson gson = new Gson();
                            dataBean = gson.fromJson(result, DataBean.class);
                            // id picks which ftype group fills the left list. If it is out of
                            // range, the exception is caught below, which says the load failed.
                            blistBeens = dataBean.getObj().getFtype().get(id).getBlist();

                            titleAdapter = new FriendTitleAdapter(getContext(),
                                    blistBeens);
                            leftview.setAdapter(titleAdapter);
                            // If several rows have bsel 1 the last one wins; if none has it, no
                            // row is highlighted and tid keeps its previous value.
                            for (int i = 0; i < blistBeens.size(); i++) {
                                blistBean = blistBeens.get(i);
                                if (blistBean.getBsel() == 1) {
                                    titleAdapter.setDefSelect(i);
                                    tid = blistBean.getId();
                                }
                            }
                            if (list != null) {
                                list.clear();
                            }
                            // getList() is asynchronous. init() runs first and creates
                            // totalAdapter, which the response handler then notifies.
                            getList();//获取右边的列表数据
                            init();
                        } else {
                            StringUtils.showDialog(jsonObject.getString("msg"), getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The dialog needs an attached activity, so it is skipped once the
                        // fragment has been detached.
                        if (isAdded()) {
                            StringUtils.showDialog("连接服务器失败", getActivity());
                        }
                    }

                }else {
                    StringUtils.showDialog("连接服务器失败",getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                prDialog.dismiss();
                if (isAdded()) {
                    StringUtils.showDialog("连接服务器失败", getActivity());
                }
            }
        });
        // 30-second timeout and no retries, so the backoff multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Requests one page of rows for category tid and appends them to list; concurrent calls may
     * append in whatever order their replies arrive.
     */
    private void getList() {
        // For example, pageNum 2 and tid 7 end the URL with "&num=2&ptid=7".
        String url = URLS.GETLIST + "?uid=" + SPUtil.instance.getUid(getContext())
                + "&tid=" + SPUtil.instance.getTid(getContext())
                + "&num=" + pageNum + "&ptid=" + tid;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Cleared on any reply, so the next rest at the bottom may ask for another page.
                pageRequested = false;
                if (!result.equals("err")&&result!=null&&!result.equals("")) {

                    try {
                        //创建json对象，并将结果传到构造函数里
                        JSONObject jsonObject = new JSONObject(result);
                        //获取errcode对应的整数值
                        int error = jsonObject.getInt("errcode");
                        //判断是否有效，原始json中"errcode":1则可输出
                        if (error == 1) {
                            //根据这部分json数据取到它的obj部分
                            JSONObject object = jsonObject.getJSONObject("obj");
                            int totalpager = object.getInt("totalPage");
                            int pager = object.getInt("pageNumber");
                            // For example, totalPage 3 and pageNumber 3 set it, and further
                            // scroll-to-bottom events only show the "no more data" footer.
                            if (pager == totalpager) {
                                lastPageReached = true;
                            }
                            // Each element needs "icon", "profiles" and "id"; a missing key
                            // throws, the catch below drops the rest of the page, and rows already
                            // added stay in list without a notify.
                            JSONArray array = object.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                Data2Bean.ObjBean.ListBean bean = new Data2Bean.ObjBean.ListBean();

                                bean.setIcon(json.getString("icon"));
                                // The "profiles" value is stored as the bean's pname.
                                bean.setPname(json.getString("profiles"));
                                bean.setId(json.getInt("id"));
                                list.add(bean);
                            }

                            // A reply whose errcode is not 1 leaves the list unchanged and shows
                            // no message.
                            totalAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else {
                    // Reached for an "err" or empty reply.
                    StringUtils.showDialog("连接服务器失败",getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pageRequested = false;
                if (isAdded()) {
                    StringUtils.showDialog("连接服务器失败", getActivity());
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        queue.add(request);
    }

    /**
     * Rebuilds the right adapter around the shared list and attaches the refresh and row-click
     * listeners, replacing any set before.
     */
    private void init() {
        // The adapter is given the same list instance that getList() fills, so notifying it shows
        // the new rows.
        totalAdapter = new FriendTotalAdapter(getContext(), list);
        rightView.setAdapter(totalAdapter);
        initListeners();
    }
    private ProgressDialog prDialog;

    public void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        //给下拉刷新执行的任务
                        new Handler().postDelayed(new Runnable() {//使用Handler的postDelayed方法
                            @Override
                            public void run() {
                                // 以下的操作都是在主线程更新UI
                                pageNum = 1;
                                if (list != null) {
                                    list.clear();
                                }
                                lastPageReached = false;
                                getList();
                                // The cleared list is shown at once, before the new page arrives.
                                totalAdapter.notifyDataSetChanged();
                                //关闭加载动画
                                swipeRefreshLayout.setRefreshing(false);

                            }
                        }, 500);
                    }
                });
        rightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly to a list index because the list view has no header
                // views. The footer sits after the last row and opens nothing.
                if (position >= list.size()) {
                    return;
                }
                Data2Bean.ObjBean.ListBean bean = list.get(position);
                Intent intent = new Intent(getActivity(), FriendDetailsActivity.class);
                //把id作为唯一标识
                intent.putExtra("sid", bean.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
         /*
         * 滚动状态改变时调用
         */
        if (view.getLastVisiblePosition() == view.getCount() - 1
                && scrollState == SCROLL_STATE_IDLE) {
            if (lastPageReached) {//到达底部且已无更多数据
                loadmoreView.setVisibility(View.VISIBLE);
                tv.setText("没有更多数据了...");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The notice shows briefly, then the footer hides again.
                        loadmoreView.setVisibility(View.GONE);
                    }
                }, 500);

            } else {
                loadmoreView.setVisibility(View.VISIBLE);
                tv.setText("正在加载...");

                if (!pageRequested) { // one page at a time, however often the list comes to rest
                    pageRequested = true;
                    onLoad();
                }
            }


        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /*
         * 参数：firstVisibleItem（第一个可以视的项目）
         * 参数：visibleItemCount （可见的项目计数）
         * 参数：totalItemCount （数据集中的项目总数）
                 */
        this.visibleItemCount = firstVisibleItem + visibleItemCount;

    }

    /**
     * After 500 ms, asks for the next page; without an adapter it starts again from page 1
     * instead.
     */
    public void onLoad() {
        //延迟0.5秒后加载下一页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (totalAdapter == null) {
                    pageNum = 1;
                    getList();
                    totalAdapter = new FriendTotalAdapter(getActivity(), list);
                    rightView.setAdapter(totalAdapter);
                } else {
                    pageNum++;
                    getList();
                    // The adapter is reset here, and setSelection below puts the list back where
                    // it was before setAdapter moved it to the top.
                    totalAdapter.updateView(list);
                    rightView.setAdapter(totalAdapter);
                    rightView.setSelection(visibleItemCount - 1);
                }

                // Hidden whether or not the page has arrived yet.
                loadmoreView.setVisibility(View.GONE);
            }
        }, 500);

    }

    /**
     * Hides and detaches the load-more footer, clears the last-page flag and asks the activity to
     * rebuild its options menu.
     */
    public void loadComplete() {
        loadmoreView.setVisibility(View.GONE);
        lastPageReached = false;

        //这个方法就是告诉Activity，让它刷新OptionsMenu
        getActivity().invalidateOptionsMenu();

        // After removal, scrolling to the bottom can no longer show the footer.
        rightView.removeFooterView(loadmoreView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) { // a page whose view was never made asked for nothing
            // Stopping the queue keeps requests still waiting from being sent after the fragment
            // is gone.
            queue.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A left-list tap switches the category: it moves the highlight, sets tid, clears the rows
        // and reloads from the first page.
        titleAdapter.setDefSelect(position);
        // Positions map straight to blistBeens because the left list has no header views.
        DataBean.ObjBean.FtypeBean.BlistBean bean = blistBeens.get(position);
         tid = bean.getId();
        pageNum = 1;
        lastPageReached = false;
        if (list != null) {
            list.clear();
        }
        getList();
        // The list was cleared above, so the new adapter shows no rows until getList's reply
        // arrives.
        init();
    }
}
