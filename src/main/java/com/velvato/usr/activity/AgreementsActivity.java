/*
 * Shows the agreements screen; tapping the monitor text opens a dialog that explains how prepaid
 * fees are held and released. The dialog is built on first tap and the same instance is shown
 * again afterwards.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velvato.usr.R;

public class AgreementsActivity extends Activity {

	private TextView textMonitor;
	private AlertDialog monitorDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreements);
		textMonitor = (TextView) findViewById(R.id.text_monitor);
		textMonitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMonitorDialog();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.agreements, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action, so it does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/*
	 * 资金监管说明提示框
	 * */
	private void openMonitorDialog() {
		// Built lazily once; later taps reuse the cached dialog rather than creating a new one.
		if (monitorDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("XXX律师代表XXX律师事务所与甲方签署本协议。就甲方委托乙方的聘用事宜，双方同意将协商确定的预付费（如有）存放于丙方（绿石），由丙方按照甲乙双方合同约定支付。\n" +
					                      " \n"+
					   "       甲方预付的费用将冻结在甲方的绿石账户中，直至聘用协议所约定的阶段任务目标达成、甲乙双方无异议后支付。届时绿石收到乙方的付款请求，于付款前10天、7天、3天三次向甲方发送手机短信和站内通知。如甲方确认付款或期满无异议，该阶段任务的预付款将支付给乙方的绿石账户；如甲方对付款有异议，绿石将妥善冻结资金，直至甲方与乙方协商一致、或提供生效司法裁判后，依照相关文件拨付款项。");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						// Empty on purpose: an AlertDialog button already dismisses the dialog
						// after its listener runs.
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			monitorDialog = builder.create();
		}
		monitorDialog.show();
	}
	
}
