/*
 * Lets the user pick an invoice head, either individual or unit, and for a unit type its name,
 * then passes the resulting InvoiceInfo to ShopBuyCenterActivity through that class's static
 * handler and closes. The radio-group listener and the submit listener share the invoiceInfo
 * field.
 */
package com.nordalix.client.activity.shop;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.model.InvoiceInfo;

public class SetOrderInvoiceActivity extends BaseActivity implements BaseInterface{
	TextView titleTextView;
	LinearLayout backButton;
	
	RadioGroup invoiceHeadRadioGroup;
	RadioButton peopleRadioButton;
	RadioButton unitRadioButton;
	EditText unitEditText;
	
	Button submitButton;
	
	/**
	 * Set to INVOICE_HEAD_PEPOLE in init, then changed only by the radio-group listener; submit
	 * reads it.
	 */
	InvoiceInfo invoiceInfo = new InvoiceInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_invoice);
		// init must run before event, because event attaches listeners to the views that init
		// looks up.
		init();
		event();
		handler();
	}

	@Override
	public void init() {
		invoiceInfo.setHead(InvoiceInfo.INVOICE_HEAD_PEPOLE);
		
		titleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		titleTextView.setText("设置发票信息");
		
		backButton = (LinearLayout) findViewById(R.id.backButton);
		
		invoiceHeadRadioGroup = (RadioGroup) findViewById(R.id.invoiceHeadRadioGroup);
		peopleRadioButton = (RadioButton) findViewById(R.id.peopleRadioButton);
		unitRadioButton = (RadioButton) findViewById(R.id.unitRadioButton);
		unitEditText = (EditText) findViewById(R.id.unitEditText);
		
		submitButton = (Button) findViewById(R.id.submitButton);
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		invoiceHeadRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButId = arg0.getCheckedRadioButtonId();
				RadioButton radioButton = (RadioButton) findViewById(radioButId);
				// The branch is chosen by comparing the checked button's label with
				// INVOICE_HEAD_UNIT, not by view id. If the unit button's text differs from that
				// constant, the unit branch is never taken.
				if(radioButton.getText().toString().equals(InvoiceInfo.INVOICE_HEAD_UNIT)) {
					invoiceInfo.setHead(InvoiceInfo.INVOICE_HEAD_UNIT);
					unitEditText.setVisibility(View.VISIBLE);
				} else {
					invoiceInfo.setHead(InvoiceInfo.INVOICE_HEAD_PEPOLE);
					unitEditText.setVisibility(View.GONE);
				}
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(invoiceInfo.getHead().equals(InvoiceInfo.INVOICE_HEAD_UNIT)) {
					// An empty unit name shows an error and returns before sending or finishing,
					// so the user stays on this screen to correct it.
					if(TextUtils.isEmpty(unitEditText.getText())) {
						unitEditText.setError("请输入单位名称");
						return;
					}
					invoiceInfo.setUnit(unitEditText.getText().toString());
				} else {
					// Clears any name typed before switching back to individual, so a stale unit
					// is not sent.
					invoiceInfo.setUnit("");
				}
				// With no handler registered, nothing is sent, yet the screen still closes below.
				if(ShopBuyCenterActivity.invoiceInfoHandler != null) {
					Message msg = new Message();
					msg.obj = invoiceInfo;
					ShopBuyCenterActivity.invoiceInfoHandler.sendMessage(msg);
				}
				finish();
			}
		});
	}

	@Override
	public void handler() {
	}

}
