/*
 * Declares the UI hooks, mostly as pairs: a show or start method that gets the ViewGroup to draw
 * into, and a remove method that gets a container too. showWebView also takes a URL and returns a
 * View.
 */
package com.drasalio.arplifyshowcase.api;

import android.view.View;
import android.view.ViewGroup;

public interface UIInface {
	
	public  void      startSplash(ViewGroup mViewGroup);
	
	public  void      removeSplash(ViewGroup mViewGroup);
	
	public  void      showInitLayer(ViewGroup mViewGroup);
	
	public  void      removeInitLayer(ViewGroup mViewGroup);
	
	public  void      showLoadArProgress(ViewGroup mViewGroup);
	
	/**
	 * No container is passed here or to updateARloadPress, so an implementation has to keep its
	 * own reference to the layer whose progress it changes.
	 */
	public  void      updateInitPress(int progress);
	
	public  void      removeARloadPress(ViewGroup mViewGroup);
	
	public  void      updateARloadPress(int progress);
	
	public  void      showFlashLight(ViewGroup mViewGroup);
	
	public  void      removeFlashLight(ViewGroup mViewGroup);
	
	public  void      showTargetFinder(ViewGroup mViewGroup);
	
	public  void      removeTargetFinder(ViewGroup mViewGroup);
	
	public  void      showGameobject(ViewGroup mViewGroup);
	
	public  void      removeGameobject(ViewGroup mViewGroup);
	public void        showLoading(ViewGroup mViewGroup);
	public void        removeLoading(ViewGroup mViewGroup);
	
	public  View      showWebView(ViewGroup mViewGroup,String url);
	
	public  void      removeWebView(ViewGroup mViewGroup);
}
