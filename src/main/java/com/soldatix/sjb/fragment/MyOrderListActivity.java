/*
 * Shows the logged-in user's orders in a pull-to-refresh list that loads one page at a time, and
 * lets each order be cancelled or paid. initUI builds the list and its row binding, then starts
 * the first load; requestService sends a page request whose reply goes to handlerGetList, which
 * updates the shared Pager and the adapter. The cancel and pay buttons run update tasks whose
 * replies go to handler and handler2. After a successful payment, handler2 fetches the full order
 * list into handlerGetList2, which stores it and reloads from page 1.
 */
package com.soldatix.sjb.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.msp.demo.AlixPay;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Subscribeinfos;
import com.soldatix.entity.SubscribeinfosList;
import com.soldatix.sjb.ActBase;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.DateUtil;
import com.soldatix.util.FileUtil;
import com.soldatix.util.PreferenceUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.GetSubscribeinfosByUserIDTask;
import com.soldatix.webservice.service.java.GetSubscribeinfosByUserIDTask2;
import com.soldatix.webservice.service.java.UpdateSubscribeinfosTask;
import com.soldatix.webservice.service.java.UpdateSubscribeinfosTask2;
import com.dorlevel.blood.util.CommonUtil;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.Date;
import java.util.List;

/**
 * 类功能描述：我的订单列表
 */
public class MyOrderListActivity extends ActBase {

    private TextView mNoDataView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    /**
     * Last page of orders received from the server, later replaced by the pager's data.
     */
    private List<Subscribeinfos> list;

    @Override
    protected int getLayoutId() {
        return R.layout.orderlist;
    }

    /**
     * Holds the current page, total item count and loaded rows shared by requestService and
     * handlerGetList.
     */
    private Pager<Subscribeinfos> pager = new Pager<Subscribeinfos>();
    /**
     * Page number saved before each request so that a failed request can put the pager back.
     */
    private int pageBeforeRequest;
    /**
     * Page size sent to the server and used to work out the scroll position after a page loads.
     */
    private int pageNumber = 20;// 每页显示20条

    @Override
    protected void initUI() {
        super.initUI();
        mNoDataView = (TextView) findViewById(R.id.txt_nodata);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getLabel(this));
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getLabel(MyOrderListActivity.this));
                // Pulling down reloads from page 1; pulling up asks for the page after the current
                // one.
                if (Mode.PULL_FROM_START == mPullRefreshListView.getCurrentMode()) {// 下拉刷新
                    requestService(false);
                } else if (Mode.PULL_FROM_END == mPullRefreshListView.getCurrentMode()) {// 上拉加载更多

                    requestService(true);
                }
            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        adapter = new ListPageAdapter<Subscribeinfos>(this, R.layout.ddlist_item) {

            @Override
            protected void refreshView(int position, final Subscribeinfos item, View listItemView) {

                Button qx = (Button) listItemView.findViewById(R.id.qx);
                qx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembered so that handler can mark this order cancelled when the reply
                        // arrives.
                        QXITEM = item;
                        ProgressUtil.show(MyOrderListActivity.this, "订单取消中，请稍候...", false);
                        Message msg = handler.obtainMessage();
                        new UpdateSubscribeinfosTask(msg, "id=" + item.getId()).execute();
                    }
                });
                Button zf = (Button) listItemView.findViewById(R.id.zf);
                zf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembered so that handler2 can use this order if the payment update
                        // fails.
                        ZFITEM = item;
                        AlixPay alixPay = new AlixPay(MyOrderListActivity.this);
                        // The update task and its progress dialog start only when AlixPay calls
                        // AfterPay, not when the button is tapped.
                        alixPay.setListener(new PayListener() {
                            @Override
                            public void AfterPay() {
                                //支付操作
                                ProgressUtil.show(MyOrderListActivity.this, "订单支付中，请稍候...", false);
                                Message msg = handler2.obtainMessage();
                                new UpdateSubscribeinfosTask2(msg, "id=" + item.getId()).execute();
                            }
                        });
                        alixPay.pay(item);
                    }
                });
                TextView ddh = (TextView) listItemView.findViewById(R.id.ddh);
                TextView ddje = (TextView) listItemView.findViewById(R.id.ddje);
                TextView bb = (TextView) listItemView.findViewById(R.id.bb);
                TextView fs = (TextView) listItemView.findViewById(R.id.fs);
                TextView ffms = (TextView) listItemView.findViewById(R.id.ffms);
                TextView zt = (TextView) listItemView.findViewById(R.id.zt);
                TextView time = (TextView) listItemView.findViewById(R.id.time);
                TextView dyyxq = (TextView) listItemView.findViewById(R.id.dyyxq);

                ddh.setText(item.getSubscribeNo());
                ddje.setText(item.getAmount() + "");
                bb.setText(item.getTitle());
                fs.setText(item.getQuantity() + "");
                ffms.setText(item.getType());
                String str = "";
                // Statuses 1 and 2 show both the cancel and pay buttons, and 3 to 5 hide them; any
                // other status leaves the label empty and does not change the buttons' visibility.
                switch (item.getStatus()) {
                    case 1:
                        str = "已生成";
                        qx.setVisibility(View.VISIBLE);
                        zf.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        str = "已确认";
                        qx.setVisibility(View.VISIBLE);
                        zf.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        qx.setVisibility(View.INVISIBLE);
                        zf.setVisibility(View.INVISIBLE);
                        str = "已完成";
                        break;
                    case 4:
                        str = "已取消";
                        qx.setVisibility(View.INVISIBLE);
                        zf.setVisibility(View.INVISIBLE);
                        break;
                    case 5:
                        str = "已作废";
                        qx.setVisibility(View.INVISIBLE);
                        zf.setVisibility(View.INVISIBLE);
                        break;
                }
                zt.setText(str);
                time.setText(item.getAddTime());
                // The validity period is shown only when both dates are present; otherwise the
                // field's text is left unchanged.
                if (item.getBegintime() != null && item.getEndtime() != null) {
                    dyyxq.setText(item.getBegintime() + "至" + item.getEndtime());
                }

            }

        };
        actualListView.setAdapter(adapter);
        pager.setPageNumber(pageNumber);
        // The first load shows a blocking progress dialog, while later loads rely on the
        // pull-to-refresh indicator.
        requestServiceFirst(false);
    }

    private ListPageAdapter<Subscribeinfos> adapter;

    /**
     * 第一次获取数据，加载。
     *
     * @param isMore
     */
    public void requestServiceFirst(boolean isMore) {
        ProgressUtil.show(this, "数据加载中...", false);
        requestService(isMore);
    }

    /**
     * Works out which page to request. For example, with 2 pages loaded, loading more asks for
     * page 3, while a refresh resets the pager to 0 and asks for page 1.
     */
    public void requestService(boolean isMore) {
        pageBeforeRequest = pager.getCurrentPage();
        int currentPage = 1;
        if (isMore) {
            if (pager != null) {
                currentPage = pager.getCurrentPage();
                currentPage++;
            }

        } else {
            // Reset to 0 so that the success handler's increment makes it 1, which clears the old
            // rows.
            pager.setCurrentPage(0);
        }
        Message msg = handlerGetList.obtainMessage();
        // The reply is posted to handlerGetList with arg1 as the status, obj as the list or error
        // text, and arg2 as the total count.
        new GetSubscribeinfosByUserIDTask(msg, "currentPage=" + currentPage + "&pageSize=" + pageNumber + "&userid=" + App.getInstance().getLoginUser().getId()).execute();

    }

    private Handler handlerGetList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the refresh animation and hides the dialog whatever the outcome.
            mPullRefreshListView.onRefreshComplete();
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                UIUtil.doToast(msg.obj.toString());
                // On failure the page counter goes back to its value before the request, so the
                // next load-more asks for the same page again.
                pager.setCurrentPage(pageBeforeRequest);
            } else {
                switch (msg.arg1) {
                    case 0:
                        list = (List<Subscribeinfos>) msg.obj;
                        pager.setTotalItems(msg.arg2);
                        // The page counter is raised before the empty check, so an empty page has
                        // to undo it.
                        pager.setCurrentPage(pager.getCurrentPage() + 1);
                        pager.setDatas(list);
                        // An empty reply past page 1 means there are no more pages: the counter is
                        // stepped back and load-more is turned off. An empty first page shows the
                        // no-data text and clears the list.
                        if (pager == null || pager.getDatas() == null || pager.getDatas().size() <= 0) {
                            if (pager.getCurrentPage() > 1) {
                                pager.setCurrentPage(pager.getCurrentPage() - 1);
                                mPullRefreshListView.setMode(Mode.PULL_FROM_START);
                                break;
                            }
                            mNoDataView.setVisibility(View.VISIBLE);
                            pager.setCurrentPage(0);
                            adapter.clearListData();
                            adapter.notifyDataSetChanged();
                            break;
                        }
                        list = pager.getDatas();
                        // Only page 1 clears the adapter's existing rows; on later pages the
                        // earlier rows are kept when setListData is called.
                        if (pager.getCurrentPage() == 1) {
                            adapter.clearListData();
                        }
                        actualListView.setAdapter(adapter);
                        adapter.setListData(list);
                        adapter.notifyDataSetChanged();
                        //设置 显示下一页时，列表显示的结果在最上一条上面。
                        int selectIndex = (pager.getCurrentPage() - 1) * pager.getPageNumber();
                        actualListView.setSelection(selectIndex);
                        mNoDataView.setVisibility(View.GONE);
                        // Pulling up for more is allowed only while the pager reports a next page.
                        if (pager.isHasNextPage()) {
                            mPullRefreshListView.setMode(Mode.BOTH);
                        } else {
                            mPullRefreshListView.setMode(Mode.PULL_FROM_START);
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };
    private Subscribeinfos QXITEM;
    /**
     * Handles the cancel reply. On success it sets the order's status to 4 so that the redrawn row
     * hides its buttons and shows the cancelled label, without reloading from the server.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                UIUtil.doToast(msg.obj.toString());
            } else {

                switch (msg.arg1) {
                    case 0:
                        UIUtil.doToast(msg.obj.toString());
                        if (QXITEM != null) {
                            QXITEM.setStatus(4);
                            adapter.notifyDataSetChanged();
                        }

                        break;
                }

            }

        }
    };
    private Subscribeinfos ZFITEM;
    /**
     * Handles the reply to the payment update sent after AlixPay finishes.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                // If the update fails, the paid order is saved under the user's id and its order
                // number is written to a file named by today's date in yyyyMMdd form.
                PreferenceUtil.save(ZFITEM, "" + App.getInstance().getLoginUser().getId());
                FileUtil.saveToFile(DateUtil.format(new Date(), "yyyyMMdd") + ".date", ZFITEM.getSubscribeNo());
                UIUtil.doToast(msg.obj.toString());
            } else {
                switch (msg.arg1) {
                    case 0:
                        UIUtil.doToast(msg.obj.toString());
                        // On success the whole order list is fetched without paging, and the reply
                        // goes to handlerGetList2.
                        Message msg1 = handlerGetList2.obtainMessage();
                        new GetSubscribeinfosByUserIDTask2(msg1, "userid=" + App.getInstance().getLoginUser().getId()).execute();
                        break;
                }

            }

        }
    };
    /**
     * Wraps the fetched orders in a SubscribeinfosList, saves it under a key built from the user
     * id, and then reloads the visible list from page 1.
     */
    private Handler handlerGetList2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressUtil.hide();
            if (msg.arg1 != 0) {
                UIUtil.doToast(msg.obj.toString());
            } else {
                switch (msg.arg1) {
                    case 0:
                        List<Subscribeinfos> list = (List<Subscribeinfos>) msg.obj;
                        SubscribeinfosList sub = new SubscribeinfosList();
                        sub.setList(list);
                        PreferenceUtil.save(sub, App.getInstance().getLoginUser().getId() + "SUBSCRIHEINFOSLIST");
                        requestService(false);
                        break;
                }

            }

        }
    };
}
