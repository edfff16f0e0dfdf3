/*
 * Shows one expert's full profile: the header fields and description, followed by one inflated row
 * per career entry, or a placeholder text when there are none. initUI binds the views, reads the
 * expert from the EXPERTOR extra and closes the screen when it is absent, otherwise fills
 * everything once with no later refresh.
 */
package com.soldatix.sjb.renew;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatix.entity.Expertor;
import com.soldatix.entity.ExpertorDetial;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.TextUtil;

import java.util.List;

public class ZJHKSExpertorDetialActivity extends ActNewBase {

    private LinearLayout layout;
    private ImageView head;
    private TextView name;
    private TextView level;
    private TextView mz;
    private TextView zzmm;
    private TextView xl;
    private TextView noll;
    private TextView detial;
    private Expertor expertor;
    private TextView tv;

    @Override
    protected void initUI() {
        super.initUI();
        // 头像下面的
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        level = (TextView) findViewById(R.id.level);
        mz = (TextView) findViewById(R.id.mz);
        layout = (LinearLayout) findViewById(R.id.layout);
        tv = (TextView) findViewById(R.id.tv);
        noll = (TextView) findViewById(R.id.noll);
        zzmm = (TextView) findViewById(R.id.zzmm);
        xl = (TextView) findViewById(R.id.xl);
        detial = (TextView) findViewById(R.id.detial);

        // Views are bound before this check, so a missing expert only closes the screen.
        expertor = (Expertor) getIntent().getSerializableExtra("EXPERTOR");
        if (expertor == null) {

            finish();
        } else {
            if (expertor != null) {
                // This is the same header as the question list screen, except that the description
                // is not trimmed after its eight-space indent.
                AfinalUtil.doDisply(head,
                        AfinalUtil.Host + expertor.getHeadImg(),
                        AfinalUtil.bmp4,
                        AfinalUtil.bmp4);
                name.setText(expertor.getExpertorName());
                level.setText(expertor.getLevelName());
                mz.setText(expertor.getNation());
                zzmm.setText(expertor.getPolitical());
                xl.setText(expertor.getEducation());
                detial.setText("        " + TextUtil.getContent(expertor.getExpertorDes()));
                List<ExpertorDetial> detials = expertor.getDetials();
                // An empty list shows noll instead of any rows.
                if (detials.size() > 0) {
                    noll.setVisibility(View.GONE);
                    for (int i = 0; i < detials.size(); i++) {
                        // Each entry gets its own row view, inflated without a parent and appended
                        // to layout in list order; sj shows startYear~endYear.
                        View view = LayoutInflater.from(context).inflate(R.layout.expertor_detial_list_item, null);
                        TextView sj = (TextView) view.findViewById(R.id.sj);
                        TextView xxdw = (TextView) view.findViewById(R.id.xxdw);
                        TextView rz = (TextView) view.findViewById(R.id.rz);
                        TextView hjqk = (TextView) view.findViewById(R.id.hjqk);
                        TextView yjly = (TextView) view.findViewById(R.id.yjly);
                        sj.setText(detials.get(i).getStartYear() + "~" + detials.get(i).getEndYear());
                        xxdw.setText(detials.get(i).getDepartment());
                        rz.setText(detials.get(i).getJob());
                        hjqk.setText(detials.get(i).getWinDetail());
                        yjly.setText(detials.get(i).getConsider());
                        layout.addView(view);
                    }
                } else {
                    noll.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_zjhks_expertor_detial;
    }
}
