/*
 * Wraps a single GridView in a vertical LinearLayout and fills it from maps whose "ItemText" value
 * is bound to each cell's text view. Columns are itemWidth wide, as many as fit. Tapping a cell
 * selects it and reports its position and the list size to an optional listener.
 */
package com.evsatro.myview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.example.runfastpeisong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubTitleGridView extends LinearLayout {
	public interface OnSubTitleSwitchListener {
		abstract void onSubTitleSwitchListener(int position, int size);
	}

	protected OnSubTitleSwitchListener switchListener;
	protected GridView gvSubTitle;
	protected ArrayList<HashMap<String, String>> srcSubTitle;
	protected SimpleAdapter saSubTitle;

	/**
	 * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.0 gives 20.5, which is cast to
	 * 20.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public SubTitleGridView(Context context, int itemWidth, ArrayList<HashMap<String, String>> data) {
		super(context);
		this.setOrientation(VERTICAL);
		this.setFocusable(false);
		this.setClickable(false);

		gvSubTitle = new GridView(context);
		gvSubTitle.setColumnWidth(itemWidth);
		gvSubTitle.setNumColumns(GridView.AUTO_FIT);
		gvSubTitle.setHorizontalSpacing(Dp2Px(context, 10));

		LinearLayout.LayoutParams llpParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(gvSubTitle, llpParam);

		srcSubTitle = data;
		saSubTitle = new SimpleAdapter(context, data, R.layout.gv_subtitle_item, new String[] { "ItemText" },
				new int[] { R.id.user_tuandui });
		gvSubTitle.setClickable(true);
		gvSubTitle.setFocusable(true);
		gvSubTitle.setAdapter(saSubTitle);
		gvSubTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				gvSubTitle.setSelection(arg2);
				if (switchListener != null) {
					// The size is read from the list at click time, so it reflects any later
					// changes to that list; with no listener set the tap only selects.
					switchListener.onSubTitleSwitchListener(arg2, srcSubTitle.size());

				}
			}
		});
	}

	public void setOnSubTitleSwitchListener(OnSubTitleSwitchListener listen) {
		switchListener = listen;
	}
}
