/*
 * Shows the dishes of an order being confirmed as read-only rows of name, price and count. Rows
 * are recycled through a holder kept in the view's tag, and items come from ArrayAdapter's own
 * list, which the caller fills.
 */
package com.evdazo.f3.android.module.ecc.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdazo.f3.android.module.ecc.bean.DishBean;
import com.evdazo.f3.ec608181.android.R;

public class OrderConfirmAdapter extends ArrayAdapter<DishBean> {

	private View.OnClickListener mOnClick;
	
	public OrderConfirmAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.module_ecc_order_dish_item, null);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.food_name_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.food_price_tv);
			holder.countTv = (TextView) convertView.findViewById(R.id.food_count_tv);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final DishBean dish = getItem(position);
		holder.nameTv.setText(dish.dishesName);
		// The yuan sign is added here, while the cart list shows the bare price.
		holder.priceTv.setText("¥"+String.valueOf(dish.price));
		holder.countTv.setText(String.valueOf(dish.count));
		
		return convertView;
	}

	public void setOnClick(View.OnClickListener onClick){
		this.mOnClick = onClick;
	}
	
	class Holder{
		TextView nameTv;
		TextView priceTv;
		TextView countTv;
	}
}
