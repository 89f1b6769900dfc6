/*
 * Shows the personal-centre screen: a list of fixed entries under a banner header that shows the
 * logged-in QQ account. The banner click, and onResume when QQ is already authorized, go through
 * loginUser. loginUser logs in if needed and then calls getUserInfo, which fills the banner and
 * appends a separator plus the logout entry to _listObj. Choosing logout deletes the QQ
 * authorization, and updateProfile then restores the banner text and drops those two appended
 * entries. Row clicks are dispatched by the adapter index stored in each row's holder and compared
 * against the k* constants, which equal indexes in _listObj.
 */
package com.garnoRel.boluotv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoRel.boluotv.system.AppUtil;
import com.garnoRel.boluotv.view.TImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchUserListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends TBaseFragment {
	private ListView _listView = null;
	/**
	 * Backing list shared with _profileAdapter. Entries are added and removed in place and the
	 * adapter is then notified, so indexes 1, 2, 3, 5 and, once logged in, 7 must match the k*
	 * constants.
	 */
	private List<String> _listObj = new ArrayList<String>();
	private TProfileAdapter _profileAdapter = null;
	private LinearLayout _bannerView = null;
	private TextView _txtName = null;
	private TextView _txtPlatform = null;
	private TImageView _imgView = null; 
	
	/**
	 * Each constant is an index into _listObj, not an item id. Indexes 1-3 and 5 are the rows
	 * added in initView, and 7 is the logout row appended after login. Indexes 0, 4 and 6 hold
	 * "sp" rows, which have no constant and no action.
	 */
	private final static int kDownloadMark = 1;
	private final static int kPlayHistory = 2;
	private final static int kFavHistory  = 3;
	private final static int kFeedback = 5;
	private final static int kProfileLogout = 7;
	
	public static final String DESCRIPTOR = "com.umeng.share";
	/**
	 * Single Umeng social controller used for QQ login, user lookup, logout and SSO result
	 * forwarding.
	 */
	private UMSocialService controller = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart( "ProfileFragment" );
		
		// The QQ SSO handler is registered again on every resume so that onActivityResult can find
		// it by request code.
		controller.getConfig().setSsoHandler(new UMQQSsoHandler(getActivity()));
		// The banner is refreshed automatically only when QQ authorization already exists;
		// otherwise the user must tap the banner.
		if ( UMInfoAgent.isOauthed(getActivity(),SHARE_MEDIA.QQ) )
		{
			loginUser();
		}
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("ProfileFragment");
	}
	
	
	@Override
	public View getActiveBarView(LayoutInflater inflator)
	{
		return inflator.inflate( R.layout.title_acitonbar_layout, null );
	}
	
	@Override
	public void initData() {
		TextView textView = (TextView)_barView.findViewById(R.id.tv_actionBar_title);
		textView.setText("个人中心");
		
		
		setRightImage(R.drawable.pf_setting);
		// Relies on setRightImage above, which looks up and shows _rightBtn; the button opens the
		// host activity's options menu.
		_rightBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				getActivity().openOptionsMenu();
			}});
		
		
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		
		// Order matters: the "sp" rows at index 0 and 4 are rendered blank by the adapter, and the
		// other rows sit at the indexes named by the k* constants.
		_listObj.add("sp");
		_listObj.add("离线缓存");
		_listObj.add("播放历史");
		_listObj.add("个人收藏");
		_listObj.add("sp");
		_listObj.add("意见反馈");
		
		View rootView = inflater.inflate( R.layout.profile_layout, container, false );
		_listView = (ListView)rootView.findViewById(R.id.lv_profile_list);
		
		// initBanner adds the header before setAdapter is called, because older Android versions
		// reject addHeaderView once an adapter is set.
		initBanner();
		
		_profileAdapter = new TProfileAdapter(this.getActivity(), R.layout.profile_item_layout, _listObj );
		_listView.setAdapter(_profileAdapter);
		_profileAdapter.notifyDataSetChanged();
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) 
			{
				
				 // The listener's position counts the banner header, so it is one more than the
				 // adapter index; holder.position, the adapter index, is used instead. The header
				 // carries no TProfileHolder tag, so it is ignored here.
				 if( view.getTag() != null && view.getTag() instanceof TProfileAdapter.TProfileHolder )
				 {
					 TProfileAdapter.TProfileHolder holder = (TProfileAdapter.TProfileHolder)view.getTag();
					 
					 switch (holder.position) {
					case kDownloadMark:
					{
						Intent intent = new Intent();
						intent.setClass(getActivity(), TDownloadVideoActivity.class);
						startActivity( intent );
					}
						break;
					case kPlayHistory:
					{
						Intent intent = new Intent();
						intent.setClass(getActivity(), TPlayHistoryActivity.class);
						startActivity( intent );
					}
					break;
					case kFavHistory:
					{
						Intent intent = new Intent();
						intent.setClass(getActivity(), TFavHistoryAcitivity.class);
						startActivity( intent );
					}
						break;
					case kFeedback:
					{
						AppUtil.getInstance()._agent.startFeedbackActivity();
					}
						break;
					case kProfileLogout:
						{
							// Logout removes the stored QQ authorization; only status 200 counts
							// as success and triggers updateProfile.
							controller.deleteOauth(getActivity(), SHARE_MEDIA.QQ, new SocializeClientListener(){

								@Override
								public void onStart() {
									
								}

								@Override
								public void onComplete(int status, SocializeEntity entity) {
									if( status == 200 ){
										updateProfile();
										Toast.makeText(getActivity(), "退出账号成功", Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(getActivity(), "退出账号失败", Toast.LENGTH_LONG).show();
									}
								}});
						}
						break;
					default:
						break;
					}
				 }
			}
		});
		
		return rootView;
	}
	
	
	private void initBanner()
	{
		_bannerView = new LinearLayout(getActivity());
		// AbsListView.LayoutParams are used because the banner becomes a ListView header: full
		// width, with height wrapping the inflated header.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		_bannerView.setLayoutParams(params);
		// Fully transparent background (alpha 0).
		_bannerView.setBackgroundColor( Color.argb(0, 0, 0, 0));
		_listView.addHeaderView(_bannerView);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// attachToRoot true places the header layout inside _bannerView, so the findViewById calls
		// below search it.
		inflater.inflate(R.layout.profile_header_layout, _bannerView, true );
		
		_txtName = (TextView)_bannerView.findViewById(R.id.tv_profile_login);
		_imgView = (TImageView)_bannerView.findViewById(R.id.iv_profile_header);
		_txtPlatform = (TextView)_bannerView.findViewById(R.id.tv_profile_login_des);
		_imgView.setDefaultImage(R.drawable.pic_login);
		
		// Tapping the banner starts login, or only refreshes the user info if already logged in.
		_bannerView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				loginUser();
			}});
	}
	
	private void loginUser()
	{
		// When not logged in, the user logs in through QQ and the user is fetched only on status
		// 200; any other status leaves the banner unchanged. When already logged in, the user is
		// fetched directly.
		if( UMInfoAgent.isLogin(getActivity()) == false )
		{
			controller.login(getActivity(), SHARE_MEDIA.QQ, new SocializeClientListener(){

				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(int status, SocializeEntity entity) {
					if( status == 200)
					{
						getUserInfo();
					}
				}});
		}else{
			getUserInfo();
		}
	}
	
	private void getUserInfo()
	{
		controller.getUserInfo(getActivity(), new FetchUserListener(){

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, SocializeUser user) {
				// The banner is filled only when an account with a non-empty icon URL comes back.
				// A null user, a missing account or an empty icon URL leaves the screen and the
				// list unchanged; status itself is not checked.
				if( user != null && user.mLoginAccount != null && !TextUtils.isEmpty(user.mLoginAccount.getAccountIconUrl()) )
				{
					_txtName.setText(user.mLoginAccount.getUserName());
					String strUrl = user.mLoginAccount.getAccountIconUrl();
					_txtPlatform.setText("登录平台：" + user.mLoginAccount.getPlatform() ); 
					_imgView.urlPath(strUrl);
					
					// add the logout entry only once
					if( !_listObj.contains("退出账号") )
					{
						_listObj.add("sp");
						_listObj.add("退出账号");
					}
					
					_profileAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void updateProfile()
	{
		_imgView.cancel();
		_txtName.setText(R.string.str_profile_login);
		_txtPlatform.setText(R.string.str_profile_login_des);
		
		// Removes the last two entries, which after a login are the "sp" and logout rows appended
		// in getUserInfo; this relies on that pair having been added.
		_listObj.remove(_listObj.size() - 1);
		_listObj.remove(_listObj.size() - 1);
		
		_profileAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        
		// The handler registered in onResume is found by request code; a null result means the
		// activity result is not from SSO login, and it is ignored.
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	
	
	/**
	 * Renders _listObj rows. A row whose index equals a k* constant shows text with an icon, or
	 * red text without an icon for logout; every other row hides both and uses the non-selectable
	 * background.
	 */
	public class TProfileAdapter extends ArrayAdapter<String>
	{
		private LayoutInflater layoutInflater;
		public TProfileAdapter(Context context, int textViewResourceId,
				java.util.List<String> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String strItem = getItem(position);
			
			TProfileHolder holder;
			// Recycled rows reuse their holder, so the code below resets visibility, colour and
			// background, since the row may previously have been a separator or the logout row.
			if (convertView == null) {
				holder = new TProfileHolder();
				convertView = layoutInflater.inflate(R.layout.profile_item_layout, null);
				
				holder.imgView = (ImageView)convertView.findViewById(R.id.iv_profile_img);
				holder.txtView = (TextView)convertView.findViewById(R.id.tv_profile_title );
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.rl_profile_item );
				
				convertView.setTag(holder);
			} else {
				holder = (TProfileHolder)convertView.getTag();
			}
			
			// Example: position 4 ("sp") falls to the else branch and shows nothing, while
			// position 7 passes here and becomes the red logout row.
			if( position == kDownloadMark || position == kPlayHistory || position == kFavHistory || position == kFeedback || position == kProfileLogout )
			{
				holder.imgView.setVisibility(View.VISIBLE);
				holder.txtView.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_item_select));
				
				
				// Stays 0 only for kProfileLogout, whose image is hidden rather than set.
				int nRes = 0;
				switch (position) {
				case kDownloadMark:
					nRes = R.drawable.pf_download;
					break;
				case kPlayHistory:
					nRes = R.drawable.pf_history;
					break;
				case kFavHistory:
					nRes = R.drawable.pf_collection;
					break;
				case kFeedback:
					nRes = R.drawable.pf_feedback;
					break;
				default:
					break;
				}
				
				if( position == kProfileLogout )
				{
					holder.imgView.setVisibility(View.GONE);
					holder.txtView.setTextColor( Color.rgb(255, 0, 0));
				}else{
					holder.imgView.setVisibility(View.VISIBLE);
					
					holder.imgView.setImageResource(nRes);
					
					holder.txtView.setTextColor( getContext().getResources().getColor(R.color.cl_normal_black) );
				}
			}
			else
			{
				holder.imgView.setVisibility(View.GONE);
				holder.txtView.setVisibility(View.GONE);
				
				holder.layout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_item_select_none));
			}
			
			// Stored so the fragment's click handler can map a tapped view back to its adapter
			// index.
			holder.position = position;
			
			holder.txtView.setText(strItem);
			
			
			return convertView;
		}
		
		public class TProfileHolder
		{
			public ImageView imgView;
			public TextView txtView;
			public RelativeLayout layout;
			public int position;
		}
		
	}
	
}
