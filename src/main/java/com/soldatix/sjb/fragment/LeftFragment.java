/*
 * Builds the slide-out left menu: a header whose avatar and name open the personal center, login
 * or message screen, a settings button, a search row and an expandable channel list. Categories
 * are read from DBCategory in onActivityCreated or onSetData. getChildDatas groups them by id into
 * listChild, and getGroupDatas takes each group's first item as its header and appends two
 * synthetic headers. The anonymous adapter renders listGroup and listChild, while the field
 * category tracks the one highlighted child, kept in sync by the click handlers and
 * setCheckedCategory. Every selection goes to the host through SLMenuListOnItemClickListener, and
 * the click handlers cast the host to BaseFragmentActivity to close its sliding menu.
 */
package com.soldatix.sjb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldatix.entity.Category;
import com.soldatix.entity.User;
import com.soldatix.local.DBCategory;
import com.soldatix.sjb.App;
import com.soldatix.sjb.LoginActivity;
import com.soldatix.sjb.R;
import com.soldatix.sjb.SendMessageActivity;
import com.soldatix.util.AfinalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: activity中的左侧菜单，首页，频道管理，设置
 */
public class LeftFragment extends Fragment {

	private LinearLayout searchLayout;
    private ImageButton sz;
    private TextView login;
    private Button back;
    private ExpandableListView expand;
    /**
     * Group headers: one per child list (its first item), followed by the "-1" and "-2" entries
     * added in getGroupDatas, so it holds two more entries than listChild.
     */
    private List<Category> listGroup = new ArrayList<Category>();
    /**
     * Children per group, index-aligned with the first listChild.size() entries of listGroup.
     */
    private List<List<Category>> listChild = new ArrayList<List<Category>>();
    private View view = null;
    private SLMenuListOnItemClickListener mCallback;
    private ImageView iv;
    /**
     * The child currently highlighted in the list, or null when none is; it is unmarked with
     * setChecked(false) before another item is marked.
     */
    private Category category = null;
    private ListView listView;
  
	/**
	 * Implemented by the host activity; it receives a child category, one of the two synthetic
	 * headers, or the channel "0" search placeholder.
	 */
	public interface SLMenuListOnItemClickListener {
		//菜单列表的选择项回调方法
		void selectItem(Category category);
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// Fails at attach time when the host lacks the callback, because every click handler
			// calls mCallback without a null check.
			mCallback = (SLMenuListOnItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnResolveTelsCompletedListener");
		}
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//初始化view
		view = inflater.inflate(R.layout.left, null);
		searchLayout=(LinearLayout)view.findViewById(R.id.searchLayout);
		// The search row sends a placeholder with channel id "0", which MainActivity.selectItem
		// maps to SearchListFragment. setCheckedCategory runs first so the menu highlight is
		// updated before the host switches screens.
		searchLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Category c=new Category();
				c.setChannelid("0");
			    setCheckedCategory(c);
				mCallback.selectItem(c);
			}});
		
		iv=(ImageView)view.findViewById(R.id.iv);
		login=(TextView)view.findViewById(R.id.login);
		iv.setOnClickListener(new View.OnClickListener(){
			   @Override
			   public void onClick(View v) {
				       // Three outcomes: a logged-in user opens the personal center, reusing an
				       // existing instance via CLEAR_TOP|SINGLE_TOP; no stored user opens login; a
				       // stored user for whom isLogin() is false opens SendMessageActivity. Each
				       // branch then closes the host's sliding menu.
				       if(App.getInstance().isLogin() ){
					   		Intent intent=new  Intent();
						    intent.setClass(getActivity(), MyCenterActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						    startActivity(intent);
							((BaseFragmentActivity)getActivity()).mSlidingMenu.toggle();
				       }else if(App.getInstance().getLoginUser()==null ){
						   	Intent intent=new  Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							startActivity(intent);
							((BaseFragmentActivity)getActivity()).mSlidingMenu.toggle();
				        }else{
						    Intent intent=new  Intent();
						    intent.setClass(getActivity(), SendMessageActivity.class);
						    startActivity(intent);
						    ((BaseFragmentActivity)getActivity()).mSlidingMenu.toggle();
				        }
			          }});
		
		// Same routing as the avatar, except the personal center is started without the reuse
		// flags.
		login.setOnClickListener(new View.OnClickListener(){
				   @Override
				   public void onClick(View v) {
					       if(App.getInstance().isLogin() ){
						   		Intent intent=new  Intent();
							    intent.setClass(getActivity(), MyCenterActivity.class);
							    startActivity(intent);
								((BaseFragmentActivity)getActivity()).mSlidingMenu.toggle();
					       }else if(App.getInstance().getLoginUser()==null ){
							   	Intent intent=new  Intent();
								intent.setClass(getActivity(), LoginActivity.class);
								startActivity(intent);
								((BaseFragmentActivity)getActivity()).mSlidingMenu.toggle();
					        }else{
							    Intent intent=new  Intent();
							    intent.setClass(getActivity(), SendMessageActivity.class);
							    startActivity(intent);
							    ((BaseFragmentActivity)getActivity()).mSlidingMenu.toggle();
					        }
				          }});
		sz = (ImageButton) view.findViewById(R.id.sz);
		// Opens settings and closes the sliding menu, like the header buttons.
		sz.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				   Intent intent=new  Intent();
				   intent.setClass(getActivity(), SettingMainActivity.class);
				   startActivity(intent);
				   ((BaseFragmentActivity)getActivity()).mSlidingMenu.toggle();
			}});
		
		expand = (ExpandableListView) view.findViewById(R.id.expand);
		expand.setAdapter(adapter);
		expand.expandGroup(0);
		expand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				     // Clicking any header removes the child highlight, but the field keeps its
				     // reference until the next child click or setCheckedCategory replaces it.
				     if(category!=null){
				    	 category.setChecked(false);
				     }
				     adapter.notifyDataSetChanged();
				     
				      // Only the two synthetic headers are reported to the host; real channel
				      // headers just expand or collapse.
				      if("-1".equals(listGroup.get(groupPosition).getChannelid())){
				    	  mCallback.selectItem(listGroup.get(groupPosition));
				      }else if("-2".equals(listGroup.get(groupPosition).getChannelid())){
				    	  mCallback.selectItem(listGroup.get(groupPosition));
				      }
				     // Returning false lets ExpandableListView run its default expand/collapse for
				     // this group.
				     return false;
				}
		});
		
			expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
					// Unmarks the previous child, marks and stores this one, then redraws, so
					// exactly one child shows the pressed background before the host is told.
					Category category = listChild.get(groupPosition).get(childPosition);
				     if(LeftFragment.this.category!=null){
				    	 LeftFragment.this.category.setChecked(false);
				     }
				     category.setChecked(true);
				     LeftFragment.this.category=category;
				     adapter.notifyDataSetChanged();
					 mCallback.selectItem(listChild.get(groupPosition).get(childPosition));
					return false;
				}
		});
	  return view;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        User user=App.getInstance().getLoginUser();
        if(user!=null ){
		    // Both branches make the same call, so the avatar string of any stored user is passed
		    // to AfinalUtil.doDisply.
		    if(user.getAvatar()!=null && user.getAvatar().contains("http://")){
		    	AfinalUtil.doDisply(iv, user.getAvatar(), AfinalUtil.bmp1, AfinalUtil.bmp1);
		    }else{
		    	 AfinalUtil.doDisply(iv, user.getAvatar(), AfinalUtil.bmp1, AfinalUtil.bmp1);
		    }
		    
		    // A null or empty nickname shows the "no nickname yet" text instead.
		    if(user.getNickName()!=null && !"".equals(user.getNickName())){
		    	login.setText(user.getNickName());
		    }
		    else
		    	login.setText("暂无昵称");
        }
        else{
        	// With no stored user the header falls back to the login prompt and the default avatar
        	// drawable.
        	login.setText("用户登录");
        	iv.setImageDrawable(getResources().getDrawable(R.drawable.mytx));
        }
    }
	
    public void onSetData(){
      // Loads only while listGroup is empty, so calls after a successful load do nothing.
      if(listGroup==null || listGroup.size()<1){
		  List<Category> list3=DBCategory.findByChannelIdElse();
		  List<Category> list2=DBCategory.findByChannelId();
		  List<Category> list=new ArrayList<Category>();
		  // findByChannelIdElse results go first and findByChannelId results last; since
		  // getChildDatas seeds groups from the end, this order decides the group order.
		  list.addAll(list3);
		  list.addAll(list2);
	      if(list!=null && list.size()>=1){
	    	  getChildDatas(list);
			  getGroupDatas(listChild);
	    	  // The list view is looked up again from the inflated view and the adapter reattached
	    	  // so it queries the newly built lists, with the first group expanded.
	    	  expand=(ExpandableListView)view.findViewById(R.id.expand);
			  if(adapter!=null && expand!=null){
				    expand.setAdapter(adapter);
					expand.expandGroup(0);
				    adapter.notifyDataSetChanged();
			  }
        }
      
      }
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		  // Same load as onSetData but without the empty-list check; it appends to listGroup and
		  // listChild rather than replacing them.
		  List<Category> list3=DBCategory.findByChannelIdElse();
		  List<Category> list2=DBCategory.findByChannelId();
		  List<Category> list=new ArrayList<Category>();
		  list.addAll(list3);
		  list.addAll(list2);
	      if(list!=null && list.size()>=1){
			getChildDatas(list);
			getGroupDatas(listChild);
			// expand was assigned in onCreateView, which the fragment lifecycle runs before this
			// callback.
			expand.setAdapter(adapter);
		    adapter.notifyDataSetChanged();
		  }
	}

   /**
    * Highlights the child matching cate by id1 and stores it in category; a null cate changes
    * nothing.
    */
   public void setCheckedCategory(Category cate){
	   boolean isHaveOne=false;
	   if(cate==null)
		   return ;
	   if(category!=null){
		   category.setChecked(false);
	   }
	   // Scans every group; if several children share the id1, each is checked and the last one
	   // becomes category.
	   for(int i=0;i< listChild.size();i++){
		   for(Category item:listChild.get(i)){
			   if(item.getId1().equals(cate.getId1())){
				   item.setChecked(true);
				   category=item;
				   isHaveOne=true;
				   adapter.notifyDataSetChanged();
			   }
		   }
	   }
	   // With no match the highlight is removed entirely and category reset to null.
	   if(isHaveOne==false){
		   if(category!=null)
		      category.setChecked(false);
		   category=null;
		   if(adapter!=null)
		      adapter.notifyDataSetChanged();
	   }
   }
   
	/**
	 * Splits list into groups of equal getId, consuming list. Example: [A(id 1), B(id 2), C(id 1)]
	 * seeds with C, collects A, giving [C, A]; the remaining [B] becomes [B], so listChild gets
	 * [[C, A], [B]].
	 */
	private void getChildDatas(List<Category> list) {
			List<Category> l = new ArrayList<Category>();
			// Precondition: list is non-empty, otherwise get(size - 1) throws; both callers check
			// size >= 1.
			l.add(list.get(list.size() - 1));
			list.remove(list.get(list.size() - 1));
			listChild.add(l);
			// Walking backwards keeps the remaining indices valid while items are removed.
			for (int i = list.size() - 1; i >= 0; i--) {
				String str1 = list.get(i).getId();
				String str2 = l.get(0).getId();
				if (str1.equals(str2)) {
					l.add(list.get(i));
					list.remove(i);
				}
			}
			// Recursion depth equals the number of distinct ids in the input.
			if (list.size() > 0)
				getChildDatas(list);
	}
	
	private void getGroupDatas(List<List<Category>> listChild) {
			// Each header is the seed of its group, i.e. the last remaining item with that id.
			for (List<Category> l : listChild) {
				if (l.size() > 0)
					listGroup.add(l.get(0));
			}
	     	// The synthetic headers come after all real groups and have no child list;
	     	// getChildrenCount returns 0 for them.
	     	Category c=new Category();
		    c.setTitle("首页版本排序");
		    c.setChannelid("-1");
		    listGroup.add(c);
		    
		    Category d=new Category();
		    d.setTitle("返回首页面");
		    d.setChannelid("-2");
		    listGroup.add(d);
	}

	/**
	 * Ids are plain positions, so hasStableIds is false; the adapter reads the outer lists
	 * directly and needs notifyDataSetChanged after any change.
	 */
	private BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
			private LinearLayout layoutItem;
			private TextView groupTextView;
			private TextView childTextView;
			private ImageView imageview;
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public int getGroupCount() {
				return listGroup.size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return listGroup.get(groupPosition);
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// Positions at or beyond listChild.size() are the synthetic headers, which have no
				// children.
				return (groupPosition > listChild.size() - 1) ? 0: listChild.get(groupPosition).size();
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return listChild.get(groupPosition).get(childPosition);
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				
				// The group TextView is cached as the view tag, while the icon is looked up on
				// every bind.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.expand_group_item,null);
					groupTextView = (TextView) convertView.findViewById(R.id.groupTextView);
					imageview = (ImageView) convertView.findViewById(R.id.imageview);
					convertView.setTag(groupTextView);
				} else {
					groupTextView = (TextView) convertView.getTag();
					imageview = (ImageView) convertView.findViewById(R.id.imageview);
				}
				
				groupTextView.setText(listGroup.get(groupPosition).getTitle());
				ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
				// Icon chosen by channel id; the synthetic headers hide the arrow, and any other
				// id, such as "7", gets ico_hd.
				if("-1".equals(listGroup.get(groupPosition).getChannelid()) ){
					imageview.setBackgroundResource(R.drawable.ico_px);
					iv.setVisibility(View.GONE);
				}else if("-2".equals(listGroup.get(groupPosition).getChannelid()) ){
					imageview.setBackgroundResource(R.drawable.ico_home);	
					iv.setVisibility(View.GONE);
				}else if("1".equals(listGroup.get(groupPosition).getChannelid()) ){
					imageview.setBackgroundResource(R.drawable.ico_book);	
					iv.setVisibility(View.VISIBLE);
				}else if("10".equals(listGroup.get(groupPosition).getChannelid()) ){
					imageview.setBackgroundResource(R.drawable.icon_expertor);	
					iv.setVisibility(View.VISIBLE);
				}
				else if("9".equals(listGroup.get(groupPosition).getChannelid()) ){
					imageview.setBackgroundResource(R.drawable.icon_image);	
					iv.setVisibility(View.VISIBLE);
				}
				else{
					imageview.setBackgroundResource(R.drawable.ico_hd);
					iv.setVisibility(View.VISIBLE);
				}
				// The arrow points down for expanded groups and right for collapsed ones.
				if (isExpanded) {
		            iv.setBackgroundResource(R.drawable.ic_down);
		        } else {
		            iv.setBackgroundResource(R.drawable.ic_right);
		        }
				return convertView;
			}
	
			@Override
			public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.expand_child_item,null);
					childTextView = (TextView) convertView.findViewById(R.id.childTextView);
					layoutItem=(LinearLayout)convertView.findViewById(R.id.layoutItem);
					convertView.setTag(childTextView);
				} else {
					childTextView = (TextView) convertView.getTag();
					layoutItem=(LinearLayout)convertView.findViewById(R.id.layoutItem);
				}
				Category category=listChild.get(groupPosition).get(childPosition);
				// The background is reset to 0 for unchecked rows because a recycled view may
				// still carry the pressed drawable.
				if(category.isChecked())
				  layoutItem.setBackgroundResource(R.drawable.childitem_pressed);
				else
				  layoutItem.setBackgroundResource(0);
				childTextView.setText(category.getTitle1());
				return convertView;
			}
	};
}
