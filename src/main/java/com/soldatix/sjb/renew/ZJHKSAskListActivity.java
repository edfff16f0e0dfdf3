/*
 * Shows one expert's profile header above a paged list of questions asked to that expert, and
 * opens the ask, question-detail and profile screens from it. initUI reads the expert from the
 * intent, binds the header and wires the pull-to-refresh list, then starts a refresh. The refresh
 * listener calls requestService, which sends a page request whose reply comes back as a Message to
 * handlerGetList. The pager field is the shared paging state: requestService resets or reads it
 * and remembers the prior page, and the handler advances it, rolls it back on failure and decides
 * whether more pages exist.
 */
package com.soldatix.sjb.renew;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.adapter.ListPageAdapter;
import com.soldatix.common.tools.Pager;
import com.soldatix.entity.Expertor;
import com.soldatix.entity.ExpertorAsk;
import com.soldatix.pullrefresh.ui.PullToRefreshBase;
import com.soldatix.pullrefresh.ui.PullToRefreshListView;
import com.soldatix.sjb.App;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.util.UIUtil;
import com.soldatix.webservice.service.java.ExpertorGetExpertorAskListTask;
import com.dorlevel.blood.util.ProgressUtil;

import java.util.List;

/**
 * 专家问答列表
 */
public class ZJHKSAskListActivity extends ActNewBase {
    private LinearLayout layout;
    private ImageView head;
    private TextView name;
    private TextView level;
    private TextView mz;
    private TextView tv;
    private TextView zzmm;
    private TextView xl;
    private TextView number;
    private TextView detial;
    private LinearLayout pllayout;
    private Button pl;
    private TextView plcontent;
    private List<ExpertorAsk> list;
    /**
     * Page counter shared by requestService and handlerGetList; it counts pages already shown, not
     * the page currently being requested.
     */
    private Pager<ExpertorAsk> pager = new Pager<ExpertorAsk>();
    /**
     * Counter saved at the start of each request so that a failed reply can put it back.
     */
    private int pageBeforeRequest;
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private ListPageAdapter<ExpertorAsk> adapter;
    private TextView mNoDataView;
    private Expertor expertor;

    @Override
    protected int getLayoutId() {
        return R.layout.new_zjhks_ask_list;
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The screen needs an expert; without the EXPERTOR extra it closes at once and none of the
        // views below are bound.
        expertor = (Expertor) getIntent().getSerializableExtra("EXPERTOR");
        if (expertor == null) {
            finish();
        } else {
            pllayout = (LinearLayout) findViewById(R.id.pllayout);
            plcontent = (TextView) findViewById(R.id.plconent);
            // Both the comment box and the pl button open the ask screen with the same logged-in
            // check, passing the expert under the lowercase key expertor.
            plcontent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (App.getInstance().isLogin()) {
                        Intent intent = new Intent();
                        intent.setClass(ZJHKSAskListActivity.this, ZJHKSAskActivity.class);
                        intent.putExtra("expertor", expertor);
                        startActivity(intent);
                    } else {
                        UIUtil.doToast("您未登录，不能提问!");
                    }
                }
            });

            pl = (Button) findViewById(R.id.pl);
            pl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (App.getInstance().isLogin()) {
                        Intent intent = new Intent();
                        intent.setClass(ZJHKSAskListActivity.this, ZJHKSAskActivity.class);
                        intent.putExtra("expertor", expertor);
                        startActivity(intent);
                    } else {
                        UIUtil.doToast("您未登录，不能提问!");
                    }

                }
            });
            // 头像下面的
            head = (ImageView) findViewById(R.id.head);
            name = (TextView) findViewById(R.id.name);
            level = (TextView) findViewById(R.id.level);
            mz = (TextView) findViewById(R.id.mz);
            layout = (LinearLayout) findViewById(R.id.layout);
            tv = (TextView) findViewById(R.id.tv);
            zzmm = (TextView) findViewById(R.id.zzmm);
            xl = (TextView) findViewById(R.id.xl);
            number = (TextView) findViewById(R.id.number);
            // Placeholder count until the first successful reply writes the server's total here.
            number.setText("(0)");
            detial = (TextView) findViewById(R.id.detial);
            detial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(context, ZJHKSExpertorDetialActivity.class);
                    intent.putExtra("EXPERTOR", expertor);
                    startActivity(intent);
                }
            });

            // The header image URL is AfinalUtil.Host plus the expert's headImg path, and the
            // description is indented with eight spaces and trimmed.
            if (expertor != null) {
                AfinalUtil.doDisply(head,
                        AfinalUtil.Host + expertor.getHeadImg(),
                        AfinalUtil.bmp4,
                        AfinalUtil.bmp4);
                name.setText(expertor.getExpertorName());
                level.setText(expertor.getLevelName());
                mz.setText(expertor.getNation());
                zzmm.setText(expertor.getPolitical());
                xl.setText(expertor.getEducation());
                detial.setText("        "
                        + TextUtil.getContent(expertor.getExpertorDes()).trim());
            }
            /**
             * 问答列表listView的操作
             */
            mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh_lv);
            // More pages are requested by onPullUpToRefresh with ismore true, while
            // onPullDownToRefresh reloads from page 1.
            mPullRefreshListView.setPullLoadEnabled(false);
            mPullRefreshListView.setScrollLoadEnabled(true);
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<View>() {


                @Override
                public void onPullDownToRefresh(PullToRefreshBase<View> arg0) {
                    requestService(false, expertor);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<View> arg0) {
                    requestService(true, expertor);
                }
            });

            // The no-data text and the real ListView both live inside the refreshable view, so
            // they are looked up there rather than in the activity layout.
            mNoDataView = (TextView) mPullRefreshListView.getRefreshableView().findViewById(R.id.tv_nodata);
            actualListView = (ListView) mPullRefreshListView.getRefreshableView().findViewById(R.id.lv);
            actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked question and the expert both go to the detail screen, under
                    // EXPERTORASK and EXPERTOR.
                    ExpertorAsk expertorAsk = (ExpertorAsk) ((Adapter) parent.getAdapter()).getItem(position);
                    Intent intent = new Intent();
                    intent.setClass(context, ZJHKSAskDetialActivity.class);
                    intent.putExtra("EXPERTORASK", expertorAsk);
                    intent.putExtra("EXPERTOR", expertor);
                    startActivity(intent);
                }
            });

            adapter = new ListPageAdapter<ExpertorAsk>(context, R.layout.expertor_ask_list_item) {

                @Override
                protected void refreshView(int position, ExpertorAsk data, View listItemView) {
                    ImageView head = (ImageView) listItemView.findViewById(R.id.head);
                    TextView name = (TextView) listItemView.findViewById(R.id.name);
                    TextView sj = (TextView) listItemView.findViewById(R.id.sj);
                    TextView content = (TextView) listItemView.findViewById(R.id.content);
                    // The nickname is used when it is non-null and non-empty, otherwise the user
                    // name; either one goes through TextUtil.ADDStar before display.
                    if (data.getUser().getNickName() != null && !"".equals(data.getUser().getNickName())) {
                        name.setText(TextUtil.ADDStar(data.getUser().getNickName()));

                    } else {
                        name.setText(TextUtil.ADDStar(data.getUser().getUserName()));
                    }
                    String s = data.getAdd_time();
                    // A time longer than 17 characters is cut to its first 16, so 19 characters
                    // become 16, while a 17-character value is shown whole.
                    if (s != null && s.length() > 17) {
                        s = s.substring(0, 16);
                    }
                    sj.setText(s);
                    content.setText(data.getTitle());
                    // Unlike the header image, the avatar value is passed without the Host prefix.
                    AfinalUtil.doDisply(head,
                            data.getUser().getAvatar(),
                            AfinalUtil.bmp1,
                            AfinalUtil.bmp1);
                }
            };
            actualListView.setAdapter(adapter);
            // The title bar's right button opens the same ask screen.
            mTitleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (expertor != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, ZJHKSAskActivity.class);
                        intent.putExtra("expertor", expertor);
                        startActivity(intent);
                    }
                }
            });
            // Nothing else in initUI calls requestService, so this refresh, with a 500 ms delay
            // argument, is what loads the first page.
            mPullRefreshListView.doPullRefreshing(true, 500L);
        }
    }

    private boolean isExpand = false;
    private boolean flag = true;


    // 专家留言列表服务请求
    public void requestServiceFirst(boolean ismore) {
        // Shows a progress dialog that handlerGetList hides when the reply arrives, then makes a
        // normal request.
        ProgressUtil.show(context, "数据加载中...", false);
        requestService(ismore, expertor);
    }

    /**
     * Builds the query for one page and runs ExpertorGetExpertorAskListTask, which replies through
     * a Message obtained from handlerGetList. A refresh (ismore false) resets the pager to 0 and
     * asks for page 1. A load-more asks for the page after the pager's current one, so a pager at
     * 2 asks for page 3. The pager itself is advanced only by the handler on success.
     */
    public void requestService(boolean ismore, Expertor expertor) {
        // This is saved before the reset below so a failed refresh can restore the old page: with
        // the pager at 3, a refresh sets it to 0 and a failure sets it back to 3.
        pageBeforeRequest = pager.getCurrentPage();
        int currentPage = 1;
        if (ismore) {
            if (pager != null) {
                currentPage = pager.getCurrentPage() + 1;
            }
        } else {
            pager.setCurrentPage(0);
        }
        int userID;
        // Guests are sent with userID -1.
        if (App.getInstance().isLogin()) userID = App.getInstance().getLoginUser().getId();
        else userID = -1;
        Message msg = handlerGetList.obtainMessage();
        ExpertorGetExpertorAskListTask task = new ExpertorGetExpertorAskListTask(msg,
                "currentPage="
                        + currentPage
                        + "&pageSize="
                        + pager.getPageNumber()
                        + "&ExpertorID="
                        + expertor.getId()
                        + "&userID="
                        + userID
                        + "&isUserAsk=false");
        task.execute(new Void[0]);
    }

    // 提问listview请求返回
    private Handler handlerGetList = new Handler() {

        // arg1 is the status: 0 means success, with obj holding the page's list and arg2 the total
        // item count, and any other arg1 carries display text in obj.
        @Override
        public void handleMessage(Message msg) {

            ProgressUtil.hide();
            // Both refresh indicators are stopped because the same handler serves pull-down and
            // load-more replies.
            mPullRefreshListView.onPullDownRefreshComplete();
            mPullRefreshListView.onPullUpRefreshComplete();

            // On failure the pager goes back to its pre-request page and the list is left as it
            // was.
            if (msg.arg1 != 0) {
                UIUtil.doToast(msg.obj.toString());
                pager.setCurrentPage(pageBeforeRequest);
                return;
            }
            switch (msg.arg1) {
                case 0:
                    list = (List<ExpertorAsk>) msg.obj;
                    pager.setTotalItems(msg.arg2);

                    number.setText("(" + msg.arg2 + ")");
                    // The pager is advanced only here, so it reads 1 after a refresh and 3 after
                    // page 3 has loaded.
                    pager.setCurrentPage(pager.getCurrentPage() + 1);
                    pager.setDatas(list);
                    // An empty first page clears every row, shows the no-data view and resets
                    // paging to 0.
                    if (pager == null || pager.getDatas() == null || pager.getDatas().size() <= 0) {
                        // A counter above 1 means an empty load-more: the counter steps back to
                        // the last page that had rows, further loading is stopped and the rows
                        // already shown stay.
                        if (pager.getCurrentPage() > 1) {
                            pager.setCurrentPage(pager.getCurrentPage() - 1);
                            mPullRefreshListView.setHasMoreData(false);
                            break;
                        }
                        mNoDataView.setVisibility(View.VISIBLE);
                        pager.setCurrentPage(0);
                        adapter.clearListData();
                        adapter.notifyDataSetChanged();

                    } else {
                        list = pager.getDatas();
                        // A counter of 1 means this reply answers a refresh, so old rows are
                        // dropped before the new page is set; later pages skip the clear.
                        if (pager.getCurrentPage() == 1) {
                            adapter.clearListData();
                        }

                        adapter.setListData(list);
                        adapter.notifyDataSetChanged();
                        mNoDataView.setVisibility(View.GONE);


                        // The list's load-more state follows pager.isHasNextPage.
                        if (pager.isHasNextPage()) {
                            mPullRefreshListView.setHasMoreData(true);
                        } else {
                            mPullRefreshListView.setHasMoreData(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
