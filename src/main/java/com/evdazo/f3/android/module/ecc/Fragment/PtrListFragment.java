/*
 * Base fragment that builds a pull-to-refresh list in code and keeps the paging state for
 * subclasses. Subclasses override the two refresh callbacks, give it an adapter and report the
 * current and total page after each load. Each of those setters re-evaluates whether a pull-up for
 * more data is allowed. Every method that touches mPtrListView needs onCreateView to have run
 * first.
 */
package com.evdazo.f3.android.module.ecc.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.evdazo.f3.android.util.udview.PullToRefreshBaseNew;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.android.util.udview.TTListView;
import com.evdazo.f3.ec608181.android.R;

public class PtrListFragment extends Fragment implements PullToRefreshBaseNew.OnRefreshListener2
{
	private PullToRefreshListView mPtrListView;

	/**
	 * Both counters start at 1, so before any load a pull-up would request page 2; the pull mode
	 * is not set until a setter runs.
	 */
	private int mCurrentPage = 1;

	private int mTotalPage = 1;

	public PtrListFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mPtrListView = new PullToRefreshListView(getActivity());
		mPtrListView.setBackgroundResource(R.color.ecc_bg);
		// This fragment receives the pull-down and pull-up callbacks; the empty versions below are
		// hooks for subclasses.
		mPtrListView.setOnRefreshListener(this);
		init();
		return mPtrListView;
	}

	@Override
	public void onPullDownToRefresh()
	{

	}

	@Override
	public void onPullUpToRefresh()
	{

	}

	private void init()
	{
		TTListView view = mPtrListView.getRefreshableView();
		view.setDivider(null);
		// With no divider drawable, the 20-pixel divider height leaves a blank gap between rows.
		view.setDividerHeight(20);
		view.setVerticalFadingEdgeEnabled(false);

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		mPtrListView.getRefreshableView().setOnItemClickListener(listener);
	}

	public PullToRefreshListView getListView()
	{
		return mPtrListView;
	}

	public void refreshComplete()
	{
		mPtrListView.onRefreshComplete();
	}

	public void startRefresh()
	{
		mPtrListView.setRefreshing(true);
	}

	public void finishRefresh()
	{
		// Does the same as refreshComplete.
		mPtrListView.onRefreshComplete();
	}

	public void setListViewAdapter(ListAdapter adapter)
	{
		mPtrListView.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * @return the currentPage
	 */
	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	/**
	 * @param currentPage
	 *            the currentPage to set
	 */
	public void setCurrentPage(int currentPage)
	{
		// setCurrentPage and setTotalPage each re-check the mode, so the mode after both calls
		// reflects both new values.
		this.mCurrentPage = currentPage;
		checkHasMore();
	}

	private void checkHasMore()
	{
		// For example, page 3 of 3 allows pull-down only, and page 1 of 3 allows both directions;
		// a total of 0 also allows pull-down only.
		if (mCurrentPage >= mTotalPage)
		{
			mPtrListView.setMode(PullToRefreshBaseNew.Mode.PULL_DOWN_TO_REFRESH);
		} else
		{
			mPtrListView.setMode(PullToRefreshBaseNew.Mode.BOTH);
		}
	}

	/**
	 * @return the totalPage
	 */
	public int getTotalPage()
	{
		return mTotalPage;
	}

	/**
	 * @param totalPage
	 *            the totalPage to set
	 */
	public void setTotalPage(int totalPage)
	{
		this.mTotalPage = totalPage;
		checkHasMore();
	}
}
