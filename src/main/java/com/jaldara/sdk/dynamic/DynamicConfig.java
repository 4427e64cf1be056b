/*
 * Plain data holder for the remote configuration that HttpUtils.loadConfig returns. DynamicHandler
 * copies its pay channels, menu ids, website and extra entries into MzwSdkController, and uses the
 * update path and force flag to decide how to update. UpdateDownloader reads the expected MD5 from
 * it to check a downloaded file. The list getters return the stored list itself, so a caller that
 * changes it changes this object.
 */
package com.jaldara.sdk.dynamic;

import java.util.List;

public class DynamicConfig {
	private int app_state;
	private String deviceid;
	/**
	 * Kept as a raw int. isForce treats only the value 1 as forced, so 0, 2 or -1 all mean an
	 * optional update.
	 */
	private int force;
	private List<String> icon_img_info;
	private List<Integer> init_icon;
	/**
	 * Expected hash of the update file. UpdateDownloader trims it and compares it
	 * case-insensitively, and skips the check when it is null or blank.
	 */
	private String md5_val;
	private List<String> pay_once;
	private List<Integer> payChannel;
	/**
	 * Update URL. DynamicHandler starts an update only when StringManagerUtils.isNull reports it
	 * as non-empty.
	 */
	private String updatepath;
	private String website;
	private List<String> config_extern;
	public int getApp_state() {
		return app_state;
	}
	public void setApp_state(int app_state) {
		this.app_state = app_state;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public boolean isForce() {
		if(force == 1) {
			return true;
		}
		return false;
	}
	public void setForce(int force) {
		this.force = force;
	}
	public List<String> getIcon_img_info() {
		return icon_img_info;
	}
	public void setIcon_img_info(List<String> icon_img_info) {
		this.icon_img_info = icon_img_info;
	}
	public List<Integer> getInit_icon() {
		return init_icon;
	}
	public void setInit_icon(List<Integer> init_icon) {
		this.init_icon = init_icon;
	}
	public String getMd5_val() {
		return md5_val;
	}
	public void setMd5_val(String md5_val) {
		this.md5_val = md5_val;
	}
	public List<String> getPay_once() {
		return pay_once;
	}
	public void setPay_once(List<String> pay_once) {
		this.pay_once = pay_once;
	}
	public List<Integer> getPayChannel() {
		return payChannel;
	}
	public void setPayChannel(List<Integer> payChannel) {
		this.payChannel = payChannel;
	}
	public String getUpdatepath() {
		return updatepath;
	}
	public void setUpdatepath(String updatepath) {
		this.updatepath = updatepath;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public List<String> getConfig_extern() {
		return config_extern;
	}
	public void setConfig_extern(List<String> config_extern) {
		this.config_extern = config_extern;
	}
	@Override
	public String toString() {
		// Prints the raw force int rather than the isForce result.
		return "DynamicConfig [app_state=" + app_state + ",deviceid="
				+ deviceid + ",force=" + force + ",icon_img_info="
				+ icon_img_info + ",init_icon=" + init_icon + ",md5_val="
				+ md5_val + ",pay_once=" + pay_once + ",payChannel="
				+ payChannel + ",updatepath=" + updatepath + ",website="
				+ website + ",config_extern=" + config_extern + "]";
	}
	
	
}
