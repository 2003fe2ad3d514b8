/*
 * Search screen that sends either the typed keyword or one of three preset keywords to
 * GoodInfoListActivity in the "keyword" extra. Every one of these intents sets "flag" to "1". A
 * typed search clears the field and leaves this screen open under the results, while a preset
 * search closes it. The class extends the plain Activity rather than the app's BaseActivity.
 */
package com.telvonor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvonor.R;

/**
 * 搜索Activity
 */
public class SearchActivity extends Activity implements View.OnClickListener{
	private EditText etSearch;
	private TextView tvSearch;
	private ImageView ivSearchBack;
	private ImageView ivSearchButton;
	private LinearLayout llOne,llTwo,llThree,llHistoryContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}
	
	private void initView(){
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
		ivSearchButton = (ImageView) findViewById(R.id.ivSearchButton);
		llOne = (LinearLayout) findViewById(R.id.llOne);
		llTwo = (LinearLayout) findViewById(R.id.llTwo);
		llThree = (LinearLayout) findViewById(R.id.llThree);
		llHistoryContent = (LinearLayout) findViewById(R.id.llHistoryContent);
		
		llOne.setOnClickListener(this);
		llTwo.setOnClickListener(this);
		llThree.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		ivSearchBack.setOnClickListener(this);
		ivSearchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.ivSearchBack:
			finish();
			break;
			
		case R.id.tvSearch:
			Intent mJumper1 = new Intent(SearchActivity.this, GoodInfoListActivity.class);
			// The keyword is read before the field is cleared; an empty field sends an empty
			// keyword.
			mJumper1.putExtra("keyword", etSearch.getText().toString());
			mJumper1.putExtra("flag", "1");
			etSearch.setText("");
			startActivity(mJumper1);
			break;
			
		case R.id.llOne:
			Intent mJumper2 = new Intent(SearchActivity.this, GoodInfoListActivity.class);
			mJumper2.putExtra("keyword", "上好佳");
			mJumper2.putExtra("flag", "1");
			startActivity(mJumper2);
			// Finishing here means back from the results skips this screen, unlike the typed
			// search above.
			finish();
			break;
			
		case R.id.llTwo:
			Intent mJumper3 = new Intent(SearchActivity.this, GoodInfoListActivity.class);
			mJumper3.putExtra("keyword", "可比克");
			mJumper3.putExtra("flag", "1");
			startActivity(mJumper3);
			finish();
			break;
			
		case R.id.llThree:
			Intent mJumper4 = new Intent(SearchActivity.this, GoodInfoListActivity.class);
			mJumper4.putExtra("keyword", "伊利 肠清");
			mJumper4.putExtra("flag", "1");
			startActivity(mJumper4);
			finish();
			
			break;
			
		case R.id.ivSearchButton:
			// This only hides the history panel and starts no search.
			llHistoryContent.setVisibility(View.GONE);
			break;
		}
	}

}
