/*
 * Builds cart rows that show a dish's name, price and count, with minus and plus buttons. Rows are
 * recycled through a holder stored as the view's tag. Both buttons in every row share one click
 * listener, and each button's tag holds the row position, so the listener can find the dish with
 * getItem.
 */
package com.evdazo.f3.android.module.ecc.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evdazo.f3.android.module.ecc.bean.DishBean;
import com.evdazo.f3.ec608181.android.R;

public class CartAdapter extends ArrayAdapter<DishBean> {

	private View.OnClickListener mOnClick;
	
	public CartAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.module_ecc_cart_item_view, null);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.food_name_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.food_price_tv);
			holder.countTv = (TextView) convertView.findViewById(R.id.food_count_tv);
			
			holder.minusBtn = (Button) convertView.findViewById(R.id.minus_btn);
			holder.plusBtn = (Button) convertView.findViewById(R.id.plus_btn);
			
			convertView.setTag(holder);
			// The listener is attached only when a row is first inflated, so setOnClick must be
			// called before the list creates rows; rows built earlier keep the listener they got.
			holder.minusBtn.setOnClickListener(mOnClick);
			holder.plusBtn.setOnClickListener(mOnClick);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final DishBean dish = getItem(position);
		holder.nameTv.setText(dish.dishesName);
		holder.priceTv.setText(String.valueOf(dish.price));
		holder.countTv.setText(String.valueOf(dish.count));
		
		// Reset on every bind because a recycled row now stands for a different position.
		holder.minusBtn.setTag(position);
		holder.plusBtn.setTag(position);
		
		return convertView;
	}

	public void setOnClick(View.OnClickListener onClick){
		this.mOnClick = onClick;
	}
	
	class Holder{
		TextView nameTv;
		TextView priceTv;
		TextView countTv;
		Button minusBtn;
		Button plusBtn;
	}
}
