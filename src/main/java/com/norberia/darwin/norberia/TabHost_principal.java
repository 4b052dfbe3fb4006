/*
 * Builds the launcher screen in code rather than from a layout: the tab host is set up against
 * R.id.realtabcontent, gets its tabs, becomes the content view, and only then switches tab.
 */
package com.norberia.darwin.norberia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

/**
 * Launcher activity: three tabs, BuscadorFam (0), BuscadorIng (1) and Carro (2). The int extra
 * "FirstTab" picks the tab it opens on.
 */
public class TabHost_principal extends FragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentTabHost tabHost = new FragmentTabHost(this);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("familia").setIndicator(getString(R.string.tab_families)), BuscadorFam.class, null);
		tabHost.addTab(tabHost.newTabSpec("ingredients").setIndicator(getString(R.string.tab_ingredients)), BuscadorIng.class, null);
		tabHost.addTab(tabHost.newTabSpec("carro").setIndicator(getString(R.string.tab_carro)), Carro.class, null);
		setContentView(tabHost);
		// A missing extra gives 0, so a plain launcher intent opens the first tab; an index is
		// only valid once all three tabs have been added above.
		tabHost.setCurrentTab(getIntent().getIntExtra("FirstTab", 0));
	}
}
