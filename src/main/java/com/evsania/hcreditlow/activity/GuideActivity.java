/*
 * Shows a three-image guide in a ViewPager with a dot indicator; the skip button stores that the
 * guide was shown, opens MainActivity with a custom transition and closes the guide.
 */
package com.evsania.hcreditlow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.adapter.GuideAdapter;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.view.DotGroup;

public class GuideActivity extends BasicActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private DotGroup dotGroup;
	private GuideAdapter guideAdapter;
	
	/**
	 * Builds the guide UI; any exception during setup is printed and swallowed, so whatever was
	 * set up before it stays as it is.
	 */
	private void goLogin() {
		try{
		dotGroup = (DotGroup) findViewById(R.id.guide_dot_group);
		findViewById(R.id.guide_skip).setOnClickListener(this);
		dotGroup.setTag("guide");
		
		viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
		
		int[] drawables = new int[] { R.mipmap.guide_1,
				R.mipmap.guide_2,
				R.mipmap.guide_3,
				};
		
		// The dot count follows the drawables array, so adding an image adds a dot; the first dot
		// is selected to match page 0.
		dotGroup.setDotCount(drawables.length);
		dotGroup.setCurrentDot(0);
		
		guideAdapter = new GuideAdapter(this, viewPager, dotGroup, drawables);
		viewPager.setAdapter(guideAdapter);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * InitActivity reads this flag on later launches to send the user to MainActivity and show the
	 * skip countdown.
	 */
	private void finishGuide(){
		ConfigManager.putValue("KEY_SHOW_GUIDER", true);//true 已经显示过
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.anim.activity_enter,
				R.anim.activity_exit);
		finish();
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.guide_skip){
			finishGuide();
			reportEvent("AE00002");
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		goLogin();
	
	}

	
}
