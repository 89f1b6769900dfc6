/*
 * Shows social comments as list rows, each with the commenter's name, an avatar loaded from the
 * icon URL, the comment text and the time since posting. Rows are inflated once and their views
 * are cached in a WorldCommentHolder tag for reuse.
 */
package com.garnoRel.boluotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnoRel.boluotv.R;
import com.garnoRel.boluotv.util.MobileUtil;
import com.garnoRel.boluotv.view.TImageView;
import com.umeng.socialize.bean.UMComment;

import java.util.Date;
import java.util.List;

public class TWorldCommentAdapter extends ArrayAdapter<UMComment> {

	private LayoutInflater layoutInflater;

	public TWorldCommentAdapter(Context context, int textViewResourceId, List<UMComment> objects) {
		super(context, textViewResourceId, objects);

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UMComment lObjItem = getItem(position);
		WorldCommentHolder holder;

		if (convertView == null) {
			holder = new WorldCommentHolder();

			convertView = layoutInflater.inflate(R.layout.wc_comment_layout, null);
			convertView.setTag(holder);

			holder.txtName = (TextView) convertView.findViewById(R.id.tv_cmt_name);
			holder.imgUser = (TImageView) convertView.findViewById(R.id.tiv_cmt);
			holder.txtTime = (TextView) convertView.findViewById(R.id.tv_cmt_time);
			holder.txtContext = (TextView) convertView.findViewById(R.id.tv_cmt_context);

		} else {
			holder = (WorldCommentHolder) convertView.getTag();
		}

		// 显示姓名
		holder.txtName.setText(lObjItem.mUname);

		// 显示用户头像
		holder.imgUser.urlPath(lObjItem.mUserIcon);

		// set comment time
		Date currentDate = new Date();
		// Age in milliseconds, computed at each bind; a comment stamped 90,000 ms before now gives
		// 90000, which formatRelativeTime turns into the label. The label changes only when the
		// row is bound again.
		long lTime = currentDate.getTime() - lObjItem.mDt;
		holder.txtTime.setText(MobileUtil.formatRelativeTime(lTime));

		// 显示内容
		holder.txtContext.setText(lObjItem.mText);

		return convertView;
	}

	public class WorldCommentHolder {
		public TextView txtName;
		public TImageView imgUser;
		public TextView txtTime;
		public TextView txtContext;
	}
}
