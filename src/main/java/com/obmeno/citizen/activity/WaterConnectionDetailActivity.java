/*
 * Shows a water connection's open bill and lets the user pay it. onCreate reads the connection
 * details from the intent extras, and setupViews binds the views and starts loadBill. loadBill
 * fetches the bill items, sums them into totalAmount, fills the amount labels and fills the list
 * behind the RecyclerView adapter. The pay button runs startPayment, which first sends totalAmount
 * and the connection number through a PairQueryTask. If that reply carries no error, it runs a
 * PaymentTask2 built from the first returned transaction id. totalAmount is shared by both steps,
 * so a payment started before the bill arrives sends zero.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmeno.citizen.adapter.BillAdapter;
import com.obmeno.citizen.api.response.WaterOpenItemsResponse;
import com.obmeno.citizen.api.response.WaterAdviceResponse;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.task.BillFetchTask;
import com.obmeno.citizen.task.PairQueryTask;
import com.obmeno.citizen.task.PaymentTask2;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class WaterConnectionDetailActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Read from the intent extras and left null when the intent had none.
	 */
	private String title, connectionNo, address, consumerName;
	private TextView toolbarTitleView, connectionNoView, addressView, amountView, payableAmountView, paidAmountView,minimumAmountView;
	private Button payButton;
	private RecyclerView itemsView;
	/**
	 * Holds every returned item, including the MINIMUM_PAY one that the total leaves out.
	 */
	private ArrayList<WaterOpenItemsResponse.BillDetails.BillItem> billItems = new ArrayList<>();
	private BillAdapter itemsAdapter;
	private BillFetchTask billTask;
	private PairQueryTask paymentInitTask;
	private PaymentTask2 paymentTask;
	/**
	 * Starts at zero and is only ever increased, by the bill callback. Payment sends it unchanged.
	 */
	private BigDecimal totalAmount = BigDecimal.ZERO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_connection_detail);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			connectionNo = extras.getString("connectionNo");
			address = extras.getString("address");
			consumerName = extras.getString("name");
		}


		setupViews();
	}
	private void setupViews() {

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbarTitleView = toolbar.findViewById(R.id.tvActionBarTitle);

		itemsView = findViewById(R.id.rvWaterDetail);

		addressView = findViewById(R.id.addressValue);
		connectionNoView = findViewById(R.id.tvConnectionNoValue);
		amountView = findViewById(R.id.tvAmountValue);
		payableAmountView = findViewById(R.id.payableAmountValue);
		paidAmountView = findViewById(R.id.AmountPaidValue);
		payButton = findViewById(R.id.btnPayNow);
		minimumAmountView =  findViewById(R.id.MinimumAmountValue);


		// The header values come from the extras and are shown before the bill arrives.
		toolbarTitleView.setText(title);
		connectionNoView.setText(connectionNo);
		addressView.setText(address);

		itemsAdapter = new BillAdapter(this, billItems);

		itemsView.setAdapter(itemsAdapter);

		loadBill();
		payButton.setOnClickListener(this);
	}


	private void loadBill() {

		billTask = new BillFetchTask(this, "Please Wait...", new TaskCallbacks.ResultListener() {
			@Override
			public void onResult(boolean success, boolean cancelled) {
				if (isFinishing())
					return;
				if (cancelled)
					return;


				WaterOpenItemsResponse response = billTask.getResult();
				// A failed fetch changes nothing, so the labels keep their layout defaults and the
				// list stays empty.
				if (success) {
					// Items WATER 120.50, SEWER 30 and MINIMUM_PAY 50 give a total of 150.50. The
					// minimum label shows 50. The code is matched ignoring case.
					if(response.getDetails().getItems().size()>0){
						for (int i = 0; i < response.getDetails().getItems().size(); i++) {
							if(!(response.getDetails().getItems().get(i).getCode().equalsIgnoreCase("MINIMUM_PAY"))) {
								// Each amount is trimmed before parsing, and BigDecimal keeps its
								// exact decimal text. Text that is not a number makes this
								// constructor throw NumberFormatException.
								totalAmount = totalAmount.add(new BigDecimal(response.getDetails().getItems().get(i).getAmount().trim()));
							}
							else{
								// If several items carry that code, the last one's amount is the
								// one left on the label.
								minimumAmountView.setText(String.format("Minimum Amount Payment CAP is %s", response.getDetails().getItems().get(i).getAmount()));
							}
						}
					}

					amountView.setText(getString(R.string.rupee_symbol) + " " + totalAmount);
					payableAmountView.setText(getString(R.string.rupee_symbol) + " " + totalAmount);
					// The paid label shows the bare total, without the currency symbol.
					paidAmountView.setText("" +totalAmount);
					billItems.addAll(response.getDetails().getItems());

					// The adapter is notified only after the list has been filled, so the
					// RecyclerView redraws with every item.
					if (itemsAdapter != null)
						itemsAdapter.notifyDataSetChanged();

				}

			}

		}, true);

		billTask.setConnectionNo(connectionNo);
		billTask.setType("O");
		billTask.setFormat("json");
		billTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}
	@Override
	public void onClick(View view) {
		// The pay button is the only view handled; clicks on any other view are ignored.
		if (view.getId() == R.id.btnPayNow) {
			startPayment();
		}
	}
	private void startPayment() {

		// Payment takes two steps. This task's reply supplies the transaction id that the payment
		// task needs.
		paymentInitTask = new PairQueryTask(this, "Please wait...", new TaskCallbacks.ResultListener() {
			@Override
			public void onResult(boolean successful, boolean cancelled) {

				if (isFinishing())
					return;
				if (cancelled)
					return;

				WaterAdviceResponse response = paymentInitTask.getResult();

				if (successful) {
					// An error in a successful reply shows its nested message text and stops
					// before any payment is made.
					if(response.getError()!=null){
						showMessage(response.getError().getDetail().getMessage().getText());
					}else {
						// Built inside the first callback because every identifier below comes
						// from that reply.
						paymentTask = new PaymentTask2(WaterConnectionDetailActivity.this, "Please wait...", new TaskCallbacks.ResultListener() {
							@Override
							public void onResult(boolean successful, boolean cancelled) {

								if (isFinishing())
									return;
								if (cancelled)
									return;

								SubmitResponse result = paymentTask.getResult();

								if (successful) {
									// A successful payment closes the screen.
									finish();
								} else {
									// A failure with no result object falls back to the generic
									// error string.
									showMessage(result != null ? result.getMessage() : getString(R.string.error_unknown));
								}


							}
						}, true);

						paymentTask.setClientCode("3163");
						// The first returned item's transaction id is reused as the order id, the
						// reference number, the transaction id and the return URL's parameter.
						paymentTask.setOrderId(response.getData().getItems().get(0).getTransactionId());
						paymentTask.setReferenceNo(response.getData().getItems().get(0).getTransactionId());
						// String.valueOf gives the BigDecimal's own text, the same value shown in
						// the labels.
						paymentTask.setAmount(String.valueOf(totalAmount));
						paymentTask.setVersion("1.0");
						paymentTask.setServiceCode("WT");
						paymentTask.setCurrency("INR");
						paymentTask.setReturnUrl(String.format("http://gateway.example:8005/sap/bc/webdynpro/sap/zpt_online_response?" +
								" TRAN_ID=%s", response.getData().getItems().get(0).getTransactionId()));
						// These fields are pipe-joined in a fixed order: connection, 0427,
						// transaction, INR, amount. For example, "W123|0427|T9|INR|150.50". The
						// amount uses the same decimal text as setAmount.
						String strMandtory = connectionNo + "|0427|" + response.getData().getItems().get(0).getTransactionId() + "|INR|" + totalAmount;
						paymentTask.setMandatoryFields(strMandtory);
						paymentTask.setPaymentMode("MN");
						paymentTask.setTaxType("WTax");
						paymentTask.setTaxName("Water_Tax");
						paymentTask.setCustomerName(consumerName);
						paymentTask.setCustomerAddress(address);
						paymentTask.setTransactionId(response.getData().getItems().get(0).getTransactionId());
						paymentTask.setClientIp("10.115.255.55");

						paymentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				}

			}
		}, true);
		// The amount is sent as the exact sum of the items' decimal texts, e.g. "150.50".
		paymentInitTask.setKey(String.valueOf(totalAmount));
		// The key carries the amount and the value carries the connection number.
		paymentInitTask.setValue(connectionNo);
		paymentInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Shows a dialog that cannot be cancelled by tapping outside it. Only its OK button dismisses
	 * it. Both the init error and the payment failure report through it.
	 */
	public void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(message).setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		builder.create().show();
	}
}
