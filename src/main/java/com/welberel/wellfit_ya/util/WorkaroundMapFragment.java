package com.welberel.wellfit_ya.util;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

/**
 * A MapFragment that reports touches on the map, through a transparent overlay which never
 * consumes them, so the map still receives every gesture.
 */
public class WorkaroundMapFragment extends MapFragment {

	public interface OnTouchListener {
		void onTouch();
	}

	private OnTouchListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout layout = new FrameLayout(inflater.getContext());
		layout.addView(mapView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		View touchOverlay = new View(inflater.getContext());
		touchOverlay.setBackgroundColor(Color.TRANSPARENT);
		touchOverlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
						&& mListener != null) {
					mListener.onTouch();
				}
				// Not consumed: the event goes on to the map below.
				return false;
			}
		});
		layout.addView(touchOverlay, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return layout;
	}

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}
}
