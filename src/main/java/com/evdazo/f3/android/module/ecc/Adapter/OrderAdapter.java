/*
 * Builds order history rows showing the code, time, shop, order type, price and payment state,
 * with pay, cancel and evaluate buttons. Rows are recycled through a tag-stored holder. The info
 * area and the three buttons share one listener, and each carries the row position as its tag. The
 * listener tells the action by the clicked view and finds the order with getItem.
 * showButtonByOrderState sets the pay and cancel visibility for each order on every bind.
 */
package com.evdazo.f3.android.module.ecc.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.f3.android.module.ecc.bean.OrderInfoBean;
import com.evdazo.f3.android.util.DecimalFormatUtil;
import com.evdazo.f3.ec608181.android.R;

public class OrderAdapter extends ArrayAdapter<OrderInfoBean.Order> {

	private View.OnClickListener mOnItemClick;
	
	public OrderAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.module_ecc_order_item_view, null);
			holder = new Holder();
			holder.infoRl = (RelativeLayout) convertView.findViewById(R.id.info_rl);
			holder.orderCodeTv = (TextView) convertView.findViewById(R.id.order_code_detail_tv);
			holder.orderTimeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
			holder.shopNameTv = (TextView) convertView.findViewById(R.id.shop_name_tv);
			holder.orderTypeTv = (TextView) convertView.findViewById(R.id.order_type_tv);
			holder.orderMoneyTv = (TextView) convertView.findViewById(R.id.order_money_tv);
			holder.orderStateTv = (TextView) convertView.findViewById(R.id.order_state_tv);
			holder.evaluateStatusTv = (TextView) convertView.findViewById(R.id.evaluation_state_tv);
			
			holder.gotoEvaluateBtn = (Button) convertView.findViewById(R.id.goto_evaluate_btn);
			holder.gotoPayBtn = (Button) convertView.findViewById(R.id.goto_pay_btn);
			holder.cancelBtn = (Button) convertView.findViewById(R.id.cancel_order_btn);
			
			// These listeners are attached only at inflation, so setOnItemClick must be called
			// before the first getView.
			holder.infoRl.setOnClickListener(mOnItemClick);
			holder.gotoEvaluateBtn.setOnClickListener(mOnItemClick);
			holder.gotoPayBtn.setOnClickListener(mOnItemClick);
			holder.cancelBtn.setOnClickListener(mOnItemClick);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final OrderInfoBean.Order order = getItem(position);
		
		holder.orderCodeTv.setText(order.orderCode);
		holder.orderTimeTv.setText(order.createdOn);
		holder.shopNameTv.setText(order.shopName);
		holder.orderTypeTv.setText(order.bespeakTypeName);
		// If orderPrice cannot be parsed, the money text is left empty.
		try{
			// Double.valueOf parses the stored price text, for example "12.5", and
			// DecimalFormatUtil.formatWith2 formats it after a "¥" prefix.
			holder.orderMoneyTv.setText("¥"+DecimalFormatUtil.formatWith2(Double.valueOf(order.orderPrice)));
		}catch(Exception e){
			holder.orderMoneyTv.setText("");
		}
		holder.orderStateTv.setText(order.payStatusName);
		// Runs on every bind, so a recycled row's buttons match the order it now shows.
		showButtonByOrderState(holder, order);
		
		// Tags are refreshed on each bind because a recycled row serves a new position.
		holder.infoRl.setTag(position);
		holder.gotoEvaluateBtn.setTag(position);
		holder.gotoPayBtn.setTag(position);
		holder.cancelBtn.setTag(position);
		
		return convertView;
	}
	
	/**
	 * Used orders hide pay and cancel. For unused orders with bespeakType 1, cancel is
	 * hidden and pay shows only when unpaid. Other unused orders show cancel and hide pay.
	 */
	private void showButtonByOrderState(Holder holder, OrderInfoBean.Order order){
		// Every path sets both pay and cancel visibility, which recycled rows rely on.
		if(!order.isUsed()){
			holder.gotoPayBtn.setVisibility(View.GONE);
			if(order.bespeakType ==1){
				holder.cancelBtn.setVisibility(View.GONE);
				if(order.isPayed()){
					holder.gotoPayBtn.setVisibility(View.GONE);
				}else{
					holder.gotoPayBtn.setVisibility(View.VISIBLE);
				}
			}else{
				holder.cancelBtn.setVisibility(View.VISIBLE);
			}
		}else{
			holder.gotoPayBtn.setVisibility(View.GONE);
			holder.cancelBtn.setVisibility(View.GONE);
		}
	}

	public void setOnItemClick(View.OnClickListener click){
		this.mOnItemClick = click;
	}
	
	private class Holder{
		TextView orderCodeTv;
		TextView orderTimeTv;
		TextView shopNameTv;
		TextView orderTypeTv;
		TextView orderMoneyTv;
		TextView orderStateTv;
		TextView evaluateStatusTv;
		
		Button gotoPayBtn;
		Button cancelBtn;
		Button gotoEvaluateBtn;
		RelativeLayout infoRl;
	}
}
