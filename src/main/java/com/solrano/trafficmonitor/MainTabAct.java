/*
 * Hosts a TabHost with two tabs: a traffic-monitor tab running TrafficMonitorAct and a
 * network-control tab running NetWorkControlAct. onCreate inflates the layout, builds the tabs,
 * and starts NotificationService. initView also launches CheckUpdateTask and GeTAdsDifferentFrom
 * in the background.
 */
package com.solrano.trafficmonitor;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.common.utils.UPreference;
import com.solrano.trafficmonitor.bill.GeTAdsDifferentFrom;
import com.solrano.trafficmonitor.task.CheckUpdateTask;

public class MainTabAct extends ActivityGroup{
	private TabHost mTabHost;
	private String[] mTabsLabels = new String[]{"流量监控","联网控制"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        initView();
        startService(new Intent(this,NotificationService.class));
    }
	
	/**
	 * 初始化标签
	 */
	private void initView(){
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup must receive the local activity manager before any tab whose content is an Intent
        // is added.
        mTabHost.setup(getLocalActivityManager());

		for (int i = 0; i < mTabsLabels.length; i++) {
			setIndicator(mTabsLabels[i], i);
		}
		
		new CheckUpdateTask(this, null).execute(new String[0]);
		new GeTAdsDifferentFrom(this,null).execute(new String[0]);
	}
	
	/**
	 * typeId 0 or 1 chooses the background and target activity; any other id leaves intent null.
	 * The title doubles as the tab tag, so the labels must be distinct. The saveOperation flag is
	 * written again on every call.
	 */
	private void setIndicator(String title, int typeId) {
		View tabsView = LayoutInflater.from(this).inflate(R.layout.main_tab_tabs, null);
        TextView tv = ((TextView)tabsView.findViewById(R.id.tab_text));
        tv.setText(title);
		Intent intent = null;
		switch (typeId) {
		case 0:
			tabsView.setBackgroundResource(R.drawable.tab_menu_monitor);
			intent = new Intent(this,TrafficMonitorAct.class);
			break;
		case 1:
			tabsView.setBackgroundResource(R.drawable.tab_menu_network);
			intent  = new Intent(this,NetWorkControlAct.class);
			break;
		}
		
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(title).setIndicator(tabsView).setContent(intent);
		mTabHost.addTab(localTabSpec);
		UPreference.putBoolean(this, "saveOperation", true);
	}
}
