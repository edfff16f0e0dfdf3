/*
 * Shows an expert's full profile: the header fields and description from the "EXPERTOR" argument,
 * plus one inflated row per career record appended to a container, with a placeholder text when
 * there are no records. Everything is built once in onCreateView from the arguments. The right
 * title button closes the screen and the left one opens the side menu.
 */
package com.soldatix.sjb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatix.entity.Category;
import com.soldatix.entity.Expertor;
import com.soldatix.entity.ExpertorDetial;
import com.soldatix.sjb.R;
import com.soldatix.util.AfinalUtil;
import com.soldatix.util.TextUtil;
import com.soldatix.widget.MyCustomTitleBar;

import java.util.List;

public class ExpertorDetialInfoFragment extends Fragment {

	private MyCustomTitleBar						titleBar;
	private ImageView								head;
	private TextView								name, level, mz, tv, zzmm, xl, detial,noll;
	private LinearLayout							layout;

	private Expertor								expertor;
	private Category								category;
	private View									view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.expertor_detial_info, null);
		titleBar = (MyCustomTitleBar) view.findViewById(R.id.title_bar);
		head = (ImageView) view.findViewById(R.id.head);
		name = (TextView) view.findViewById(R.id.name);
		level = (TextView) view.findViewById(R.id.level);
		mz = (TextView) view.findViewById(R.id.mz);
		layout = (LinearLayout) view.findViewById(R.id.layout);
		tv = (TextView) view.findViewById(R.id.tv);
		noll = (TextView) view.findViewById(R.id.noll);
		zzmm = (TextView) view.findViewById(R.id.zzmm);
		xl = (TextView) view.findViewById(R.id.xl);
		detial = (TextView) view.findViewById(R.id.detial);
		expertor = (Expertor) getArguments().getSerializable("EXPERTOR");
		category = (Category) getArguments().getSerializable("category");
		// Nothing is filled when no expert was passed; when one is, its record list must be
		// non-null.
		if (expertor != null) {
			AfinalUtil.doDisply(head, AfinalUtil.Host + expertor.getHeadImg(), AfinalUtil.bmp4,
					AfinalUtil.bmp4);
			name.setText(expertor.getExpertorName());
			level.setText(expertor.getLevelName());
			mz.setText(expertor.getNation());
			zzmm.setText(expertor.getPolitical());
			xl.setText(expertor.getEducation());
			// The description is indented with eight spaces after TextUtil.getContent processes
			// it.
			detial.setText("        " + TextUtil.getContent(expertor.getExpertorDes()));
			List<ExpertorDetial> detials = expertor.getDetials();
			// With no records, the noll placeholder is shown instead of rows.
			if(detials.size()>0){
				noll.setVisibility(View.GONE);
				for (int i = 0; i < detials.size(); i++) {
					// Each record gets its own row view, added to layout in list order; this local
					// view hides the fragment's view field.
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.expertor_detial_list_item, null);
					TextView sj = (TextView) view.findViewById(R.id.sj);
					TextView xxdw = (TextView) view.findViewById(R.id.xxdw);
					TextView rz = (TextView) view.findViewById(R.id.rz);
					TextView hjqk = (TextView) view.findViewById(R.id.hjqk);
					TextView yjly = (TextView) view.findViewById(R.id.yjly);
					
					// The period shows as the start and end years joined by "~", e.g. 2001~2005.
					sj.setText(detials.get(i).getStartYear()+"~"+detials.get(i).getEndYear());
					xxdw.setText(detials.get(i).getDepartment());
					rz.setText(detials.get(i).getJob());
					hjqk.setText(detials.get(i).getWinDetail());
					yjly.setText(detials.get(i).getConsider());
					
					layout.addView(view);
				}
			}else{
				noll.setVisibility(View.VISIBLE);
			}
		}
		titleBar.mGetBtnLeft().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((BaseFragmentActivity) getActivity()).showLeft();
			}
		});
		titleBar.mGetBtnRight().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The right title button just finishes the activity, returning to the screen below
				// it.
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
