/*
 * Builds a list screen in code, with no layout file: a root FrameLayout holds a centred
 * ProgressBar and, over it, a container with a ListView and a centred TextView that the list uses
 * as its empty view. Subclasses override onListItemClick, which every row tap reaches, and supply
 * rows through setListAdapter. setListShown swaps the spinner for the list container. The view
 * fields are set only in onCreateView, so the other methods need it to have run first.
 */
package com.privilia;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The base of the list screens: a list with its empty text, hidden behind a progress spinner until
 * shown.
 */
public class ListFragment extends BaseFragment {

	private ListView mList;
	private TextView mEmptyView;
	private ProgressBar mProgress;
	private FrameLayout mListContainer;
	/**
	 * Kept so that getListAdapter returns the adapter exactly as it was passed in.
	 */
	private ListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = inflater.getContext();
		FrameLayout root = new FrameLayout(context);
		mProgress = new ProgressBar(context);
		root.addView(mProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mListContainer = new FrameLayout(context);
		mList = new ListView(context);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row taps go to the overridable hook, with the list itself as the first argument.
				onListItemClick(mList, view, position, id);
			}
		});
		mListContainer.addView(mList);
		mEmptyView = new TextView(context);
		mEmptyView.setGravity(Gravity.CENTER);
		mListContainer.addView(mEmptyView);
		// With no adapter, or an empty one, the ListView hides itself and shows this text instead.
		mList.setEmptyView(mEmptyView);
		root.addView(mListContainer);
		return root;
	}

	/**
	 * Does nothing here; subclasses override it to react to taps.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mList.setAdapter(adapter);
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	public ListView getListView() {
		return mList;
	}

	public void setEmptyText(CharSequence text) {
		mEmptyView.setText(text);
	}

	public void setListShown(boolean shown) {
		mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				shown ? android.R.anim.fade_in : android.R.anim.fade_out));
		setListShownNoAnimation(shown);
	}

	public void setListShownNoAnimation(boolean shown) {
		mProgress.setVisibility(shown ? View.GONE : View.VISIBLE);
		mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
