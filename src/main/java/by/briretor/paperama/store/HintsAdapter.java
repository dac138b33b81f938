/*
 * Binds a list of hint packs to rows of the store_hint_item layout and fills each row's count,
 * description and price text views from the item at that position.
 */
package by.briretor.paperama.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fdgentertainment.paperama.R;

import java.util.List;

public class HintsAdapter extends ArrayAdapter<HintPackInfo> {

	public HintsAdapter(Context context, List<HintPackInfo> objects) {
		super(context, R.layout.store_hint_item, R.id.store_hint_description, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a new row is built by the parent class, which
		// first sets the description view from the item's string form before it is overwritten
		// below.
		if (convertView == null) {
			convertView = super.getView(position, convertView, parent);
		}

		HintPackInfo info = getItem(position);

		TextView countLbl = (TextView) convertView.findViewById(R.id.store_hint_count_text);
		countLbl.setText(info.getCount());
		
		TextView descriptionLbl = (TextView) convertView.findViewById(R.id.store_hint_description);
		descriptionLbl.setText(info.getDescription());
		
		TextView priceLbl = (TextView) convertView.findViewById(R.id.store_hint_price_text);
		priceLbl.setText(info.getPrice());
		
		return convertView;
	}
}
