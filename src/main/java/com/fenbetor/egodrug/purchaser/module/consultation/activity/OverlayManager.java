/*
 * Keeps the overlays drawn on one Baidu map and lets subclasses supply what to draw. A subclass
 * returns option objects from buildOptions. showOverlays first removes whatever this manager drew
 * before, then adds each option to the map and keeps the returned overlays. clearOverlays later
 * removes those overlays, and zoomToFit frames them. The options and overlays lists are shared
 * state that is emptied together on each clear.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

	/**
	 * 百度地图对象
	 */
	BaiduMap map = null;
	/**
	 * 所有的覆盖物
	 */
	private List<OverlayOptions> options = null;

	/**
	 * Overlays this manager added to the map, in the order they were added; subclasses read it to
	 * tell their own markers from other ones.
	 */
	List<Overlay> overlays = null;
	/**
	 * 构造函数     
	 *
	 * @param baiduMap，该类管理的百度地图对象
	 */
	public OverlayManager(BaiduMap baiduMap) {
		map = baiduMap;
		if (options == null) {
			options = new ArrayList<OverlayOptions>();
		}
		if (overlays == null) {
			overlays = new ArrayList<Overlay>();
		}
	}


	/**
	 * 覆写此方法以设置覆盖物
	 *
	 * @return 覆盖物列表
	 */
	public abstract List<OverlayOptions> buildOptions();


	/**
	 * 将所有Overlay 添加到地图上
	 */
	public final void showOverlays() {
		//先清空图层
		if (map == null)
			return;
		// Clearing first makes repeated calls replace the drawn overlays rather than stack them.
		clearOverlays();
		List<OverlayOptions> overlayOptions = buildOptions();
		if (overlayOptions != null)
			options.addAll(buildOptions());

		for (OverlayOptions option : options) {
			overlays.add(map.addOverlay(option));
		}
	}

	/**
	 * 将所有Overlay 从 地图上消除
	 */
	public final void clearOverlays() {
		if (map == null)
			return;
		// Each overlay is removed from the map before the lists are emptied, because emptying
		// first would lose the references needed to remove them.
		for (Overlay marker : overlays) {
			marker.remove();
		}
		options.clear();
		overlays.clear();
	}

	/**
	 * 缩放地图，使所有Overlay都在合适的视野内<br>
	 * 注： 该方法只对Marker类型的overlay有效
	 */
	public void zoomToFit() {
		if (map == null)
			return;
		// With no overlays the map view is left unchanged.
		if (overlays.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Overlay overlay : overlays) {
				// 只按marker 缩放
				if (overlay instanceof Marker) {
					builder.include(((Marker) overlay).getPosition());
				}

			}
			map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder
					.build()));
		}
	}

}
