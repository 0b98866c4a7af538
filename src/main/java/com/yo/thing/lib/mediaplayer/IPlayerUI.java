package com.yo.thing.lib.mediaplayer;

/**
 * resId is an image or an animation resource, matching animType.
 */
public interface IPlayerUI {
	/**
	 * 设置加载中动作
	 * @param animType
	 * @param resId
	 */
	public void setLoadingAnim(PlayConsts.LoadAnimType animType,int resId);

}
