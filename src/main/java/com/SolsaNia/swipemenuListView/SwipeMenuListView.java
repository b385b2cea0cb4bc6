package com.SolsaNia.swipemenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows carry a hidden menu on their right, built by the SwipeMenuCreator for the
 * row's adapter view type. A left swipe on a row shows its menu, a right swipe or a touch on
 * another row hides it; a tap on a menu item calls the OnMenuItemClickListener with the row's
 * adapter position, the menu and the item's index, then hides the menu. Taps on the row itself
 * still reach the OnItemClickListener.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private float downX;
	private float downY;
	private boolean swiping;
	private MenuRow touchRow;
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Rows made for an earlier adapter are gone, so no row is open any more.
		openRow = null;
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// pointToPosition gives INVALID_POSITION (-1) below the last row, and getChildAt
			// returns null for an index out of range, so touchRow is then null.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof MenuRow ? (MenuRow) child : null;
			// A touch anywhere but the open row hides its menu. A touch on the open row leaves it,
			// so its items can still be tapped or the row swiped shut.
			if (openRow != null && openRow != touchRow) {
				openRow.showMenu(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// A swipe needs a horizontal move past the touch slop that is larger than the vertical
			// move. It is decided once per gesture: left shows the menu, right hides it.
			if (!swiping && touchRow != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				touchRow.showMenu(dx < 0);
				// the row stops being pressed or clicked once the touch becomes a swipe
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			} else if (!swiping && Math.abs(dy) > slop) {
				// a vertical move scrolls the list and is no swipe
				touchRow = null;
			}
			break;
		default:
			break;
		}
		// Once swiping, every event up to and including UP or CANCEL is consumed here and never
		// reaches the list or the row.
		if (swiping) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				swiping = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * One row: the adapter's own view, followed by its menu (hidden until the row is swiped).
	 */
	private class MenuRow extends LinearLayout {
		private LinearLayout menuView;
		private SwipeMenu menu;
		private int position;

		/**
		 * The menu is built once per row view, for the view type it was created with. A recycled
		 * row keeps that menu, which holds only because ListView reuses a row only for the same
		 * view type.
		 */
		MenuRow(View content, int viewType) {
			super(SwipeMenuListView.this.getContext());
			menu = new SwipeMenu();
			menu.setViewType(viewType);
			// With no creator the menu stays empty, and showMenu never makes it visible.
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(getContext());
			menuView.setVisibility(GONE);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				// The loop index is the index the click listener receives for this item.
				menuView.addView(itemView(items.get(i), i),
						new LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
			}
			// Content must go in before the menu, because setContent treats child 0 as the
			// content.
			setContent(content);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		private TextView itemView(SwipeMenuItem item, final int index) {
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setText(item.getTitle());
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			view.setTextColor(item.getTitleColor());
			view.setBackground(item.getBackground());
			// The menu is hidden before the listener runs. position is read at click time, so it
			// is the row's current position after recycling.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(false);
					if (menuItemClickListener != null) {
						menuItemClickListener.onMenuItemClick(position, menu, index);
					}
				}
			});
			return view;
		}

		void setContent(View content) {
			// More than one child means content and menu are both present. When the adapter hands
			// back the same content view, the row is left as it is. On the constructor's call the
			// row is still empty, so content is simply added at index 0.
			if (getChildCount() > 1 && getChildAt(0) == content) {
				return;
			}
			if (getChildCount() > 1) {
				removeViewAt(0);
			}
			ViewGroup.LayoutParams params = content.getLayoutParams();
			int height = params == null ? LayoutParams.WRAP_CONTENT : params.height;
			// Width 0 with weight 1 lets the content take whatever width the menu leaves. Height
			// comes from the content's own params, or wrap_content when it has none.
			addView(content, 0, new LayoutParams(0, height, 1));
		}

		void showMenu(boolean show) {
			// A row with no menu items never shows a menu.
			menuView.setVisibility(show && menu.getMenuItems().size() > 0 ? VISIBLE : GONE);
			// openRow names at most one row. Hiding a row that is not the open one leaves openRow
			// unchanged.
			openRow = show ? this : (openRow == this ? null : openRow);
		}
	}

	/**
	 * Hands the caller's adapter on, wrapping each row in a MenuRow; data-set observers go to the
	 * caller's adapter, so its notifyDataSetChanged updates this list.
	 */
	private class MenuAdapter extends BaseAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				// The row's old content goes back to the caller's adapter as its convertView.
				row.setContent(adapter.getView(position, row.getChildAt(0), parent));
				// A row reused for another position closes its menu, so an open menu does not
				// appear beside a different item.
				if (row.position != position) {
					row.showMenu(false);
				}
			} else {
				row = new MenuRow(adapter.getView(position, null, parent), adapter.getItemViewType(position));
			}
			// The item click listener reports this position.
			row.position = position;
			return row;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
