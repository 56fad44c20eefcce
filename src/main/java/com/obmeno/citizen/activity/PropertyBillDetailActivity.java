/*
 * Shows the tax summary of one property for a chosen assessment year and lets the user pay it. On
 * creation the activity reads the year and property id from the launching intent, binds the
 * summary views and starts a background summary fetch whose callback fills those views. Pressing
 * pay starts a lot-creation request. Its feed-style XML reply is parsed with a pull parser into a
 * FeedEntry, whose lot number, name and address then drive a payment request. A successful payment
 * closes the screen and a failed one shows a dialog. The net pay view's text is shared state,
 * since it supplies the amount for both the lot and the payment requests.
 */
package com.obmeno.citizen.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.model.FeedEntry;
import com.obmeno.citizen.model.SubmitResponse;
import com.obmeno.citizen.model.TaxSummaryResponse;
import com.obmeno.citizen.task.CreateLotTask;
import com.obmeno.citizen.task.PaymentTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.TaxSummaryTask;
import com.obmeno.sanand.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PropertyBillDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView actionBarTitleView;
    private TextView assessmentYearView, arrearsView;
    private TextView netArvView, propertyTaxView;
    private TextView annualLettingView;
    private TextView rebateView, penaltyChargeView, netTaxView;
    private TextView vikasUpkarView, sikshaUpkarView;
    private TextView jalKarView, netPayView;
    private EditText sevakInput;
    private Button payNowButton ;
    /**
     * The tasks are kept in fields because their callbacks read the result back through
     * getResponse() once the task completes.
     */
    private TaxSummaryTask taxSummaryTask;
    private CreateLotTask createLotTask;

    //properties
    private String selectedYear ;
    private String propertyId ;
    private PaymentTask paymentTask;
    private TextView taxMessageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_bill_detail);
        // Either extra may be absent. The matching field then stays null and is still passed on to
        // the tasks unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("selectedYear")) {
                selectedYear = extras.getString("selectedYear");
            }
            if (extras.containsKey("propertyId")) {
                propertyId = extras.getString("propertyId");
            }
        }

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarTitleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        actionBarTitleView.setText("Tax Summary");

        assessmentYearView = (TextView) findViewById(R.id.tvAssesmentYearValue);
        annualLettingView = (TextView) findViewById(R.id.tvAnnualLettingValue);
        netArvView = (TextView) findViewById(R.id.tvNetARVValue);
        propertyTaxView = (TextView) findViewById(R.id.tvPropertyTaxValue);
        vikasUpkarView = (TextView) findViewById(R.id.tvVikasUpkarValue);
        sikshaUpkarView = (TextView) findViewById(R.id.tvSikshaUpkarValue);
        jalKarView = (TextView) findViewById(R.id.tvJalKarValue);
        rebateView = (TextView) findViewById(R.id.tvRebateValue);
        penaltyChargeView = (TextView) findViewById(R.id.tvPenaltyChargeValue);
        netTaxView = (TextView) findViewById(R.id.tvNetTaxValue);
        arrearsView = (TextView) findViewById(R.id.tvArrearsValue);
        sevakInput = (EditText) findViewById(R.id.etSevakValue);
        netPayView = (TextView) findViewById(R.id.tvNetPayValue);
        taxMessageView = (TextView) findViewById(R.id.tvTaxMsgPaid);
        payNowButton = (Button) findViewById(R.id.btnPayNow);
        // The activity itself is the click listener, and onClick tells clicks apart by view id.
        payNowButton.setOnClickListener(this);


        // The fetch starts only after every view is bound, because its callback writes straight
        // into these fields.
        fetchTaxSummary();
    }

    private void fetchTaxSummary() {
        taxSummaryTask = new TaxSummaryTask(this,
                "Please wait...Fetching tax summary",
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean successful, boolean cancelled) {
                        // Results that arrive while the activity is finishing or after
                        // cancellation are dropped, so no views are touched on a closing screen.
                        if (isFinishing()) {
                            return;
                        }

                        if (cancelled) {
                            return;
                        }

                        // Views are filled only on success with a non-null response. Otherwise
                        // they keep whatever text they already had.
                        if (successful && taxSummaryTask.getResponse() != null) {
                            TaxSummaryResponse.TaxSummaryData.TaxSummaryItem taxSummary = taxSummaryTask.getResponse().getData().getSummary();
                            // An empty tax message hides the message view completely (GONE), so it
                            // takes no space. For example, "" leads to GONE, while any non-empty
                            // text is shown.
                            if(!taxSummary.getTaxMessage().isEmpty()){
                                taxMessageView.setVisibility(View.VISIBLE);
                                taxMessageView.setText(taxSummary.getTaxMessage());
                            }else{
                                taxMessageView.setVisibility(View.GONE);
                            }
                            // The year shown comes from the intent, not from the response.
                            assessmentYearView.setText(selectedYear);
                            annualLettingView.setText(taxSummary.getAnnualLettingValue());
                            netArvView.setText(taxSummary.getNetArv());
                            propertyTaxView.setText(taxSummary.getPropertyTax());
                            vikasUpkarView.setText(taxSummary.getVikasUpkar());
                            sikshaUpkarView.setText(taxSummary.getSikshaUpkar());
                            jalKarView.setText(taxSummary.getJalKar());
                            rebateView.setText(taxSummary.getRebate());
                            penaltyChargeView.setText(taxSummary.getPenaltyCharge());
                            netTaxView.setText(taxSummary.getNetTax());
                            arrearsView.setText(taxSummary.getArrears());
                            netPayView.setText(taxSummary.getNetPay());

                        }

                    }
                }, true);
        taxSummaryTask.setPropertyId(propertyId);
        taxSummaryTask.setYear(selectedYear);
        // Running on the thread pool executor lets this task run alongside other AsyncTasks
        // instead of queuing behind them on the default serial executor.
        taxSummaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the pay button is registered with this listener, but the id check keeps other views
        // from starting a lot.
        if(v.getId() == R.id.btnPayNow){
           createLot();
        }
    }


    /**
     * A null namespace in require() means the namespace is not checked, so only event type and tag
     * name must match.
     */
    private static final String namespace = null;

    /**
     * Walks every pull-parser event and builds FeedEntry objects from entry elements. Simple
     * children are read through the read helpers, and the d: fields come from the content element.
     */
    private FeedEntry parseFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        FeedEntry feedEntry = null;
        FeedEntry.FeedContent feedContent = null;
        List<FeedEntry> entries = null;

        // Each read helper leaves the parser on its element's END_TAG, so the next() at the bottom
        // of the loop moves past that element.
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    entries = new ArrayList<FeedEntry>();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // Each entry start tag creates a fresh entry. Tags that appear before the
                    // first entry are ignored.
                    if (name.equals("entry")) {
                        feedEntry = new FeedEntry();
                    } else if (feedEntry != null) {
                        if (name.equals("id")) {
                            feedEntry.id = readId(parser);
                        } else if (name.equals("title")) {
                            feedEntry.title = readTitle(parser);
                        } else if (name.equals("updated")) {
                            feedEntry.updated = readUpdated(parser);
                        } else if (name.equals("link")) {
                            feedEntry.link = readLink(parser);
                        } else if (name.equals("category")) {
                            feedEntry.category = readCategory(parser);
                        } else if (name.equals("content")) {
                            // The d: fields are read only after a content element has started.
                            // Because namespace processing is switched off by the caller, tag
                            // names keep their "d:" prefix and match these literals.
                            feedContent = new FeedEntry.FeedContent();
                        } else if (feedContent != null) {
                            if (name.equals("d:ULB")) {
                                feedContent.ulb = readUlb(parser);
                            } else if (name.equals("d:Lot")) {
                                feedContent.lot = readLot(parser);
                            } else if (name.equals("d:name")) {
                                feedContent.name = readName(parser);
                            } else if (name.equals("d:Address")) {
                                feedContent.address = readAddress(parser);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Closing content attaches the collected fields to the current entry, and
                    // closing entry appends that entry to the list.
                    if (name.equalsIgnoreCase("content") && feedContent != null) {
                        feedEntry.content = feedContent;
                    } else if (name.equalsIgnoreCase("entry") && feedEntry != null) {
                        entries.add(feedEntry);
                    }
                    break;
            }
            eventType = parser.next();
        }
        // Returns the most recently started entry, or null if none was seen. For a feed with two
        // entries, the second one is returned.
        return feedEntry;
    }

    private String readId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "id");
        String id = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "id");
        return id;
    }

    private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "title");
        return title;
    }

    /**
     * Returns the href attribute only when rel is "edit". For example, rel="alternate" yields "".
     */
    private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        String href = "";
        parser.require(XmlPullParser.START_TAG, namespace, "link");
        String tag = parser.getName();
        String relType = parser.getAttributeValue(null, "rel");

        if (tag.equals("link")) {
            if ("edit".equals(relType)) {
                href = parser.getAttributeValue(null, "href");
            }
            // The link element carries its data in attributes, so nextTag() simply moves to its
            // END_TAG, which require() then checks.
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, namespace, "link");
        return href;
    }

    private String readUpdated(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "updated");
        String updatedTime = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "updated");
        return updatedTime;
    }

    private String readCategory(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "category");
        String category = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "category");
        return category;
    }

    private String readUlb(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "d:ULB");
        String ulb = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "d:ULB");
        return ulb;
    }

    private String readLot(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "d:Lot");
        String lot = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "d:Lot");
        return lot;
    }

    private String readName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "d:name");
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "d:name");
        return name;
    }

    private String readAddress(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "d:Address");
        String address = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "d:Address");
        return address;
    }

    /**
     * Reads an element's text and leaves the parser on its END_TAG. For example, <id>42</id> gives
     * "42". For <id/>, next() is already END_TAG, so the result is "" and the caller's require()
     * still passes.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Runs two requests in sequence. A lot is created first, and its reply supplies the lot number
     * needed by the payment request started inside the callback.
     */
    private void createLot() {
        createLotTask = new CreateLotTask(this,
                "Please wait...\nCreating lot",
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean successful, boolean cancelled) {
                        if (isFinishing()) {
                            return;
                        }

                        if (cancelled) {
                            return;
                        }

                        if (successful) {
                            // The reply is parsed from its bytes in the platform default charset.
                            // The null encoding leaves encoding detection to the parser.
                            String feedString = createLotTask.getResponse();
                            try {
                                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                                // Namespace processing is off so names such as "d:Lot" arrive with
                                // their prefix intact, which is what parseFeed compares against.
                                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                parser.setInput(new ByteArrayInputStream(feedString.getBytes()), null);

                                FeedEntry feedEntry = parseFeed(parser);

                                paymentTask = new PaymentTask(PropertyBillDetailActivity.this,
                                        "Please wait...",

                                        new TaskCallbacks.ResultListener() {
                                            @Override
                                            public void onResult(boolean successful, boolean cancelled) {
                                                if (isFinishing()) {
                                                    return;
                                                }

                                                if (cancelled) {
                                                    return;
                                                }
                                                    // The response is read before the success check, so
                                                    // a failure can still show the server's message.
                                                    SubmitResponse submitResponse = paymentTask.getResponse();

                                                if (successful) {
                                                    finish();
                                                } else {
                                                    // If the server gave no response object, the generic
                                                    // unknown-error string is shown instead.
                                                    showMessage(submitResponse != null ? submitResponse.getMessage() : getString(R.string.error_unknown));
                                                }
                                            }
                                        }, true);
                                paymentTask.setMerchantCode("3163");
                                // The same lot number serves as the order id, the transaction id
                                // and the reference id.
                                paymentTask.setOrderId(feedEntry.content.lot);
                                paymentTask.setTransactionId(feedEntry.content.lot);
                                // The amount is the net pay text as currently displayed. It
                                // reflects the tax summary only once that has loaded.
                                paymentTask.setAmount(netPayView.getText().toString().trim());
                                paymentTask.setVersion("1.0");
                                paymentTask.setServiceType("PT");
                                paymentTask.setCurrency("INR");
                                paymentTask.setReturnUrl(String.format("http://sap-gateway.example:8005/sap/bc/webdynpro/sap/zpt_online_response? TRAN_ID=%s",
                                        feedEntry.content.lot));
                                // Builds a pipe-separated string. For example, propertyId "P1",
                                // lot "L9" and net pay "1200" give "P1|0427|L9|INR|1200".
                                String ad_detail = propertyId + "|0427|" + feedEntry.content.lot +
                                        "|INR|" + netPayView.getText().toString().trim();
                                paymentTask.setAdditionalDetails(ad_detail);
                                paymentTask.setPaymentMode("MN");
                                paymentTask.setTaxType("PTax");
                                paymentTask.setTaxDescription("Property_Tax");
                                paymentTask.setCustomerName(feedEntry.content.name);
                                paymentTask.setCustomerAddress(feedEntry.content.address);
                                paymentTask.setReferenceId(feedEntry.content.lot);
                                paymentTask.setClientIp("10.115.255.54");
                                paymentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, true);

        // The auth token comes from the app's stored preferences. The amount and the total amount
        // are both the trimmed net pay text.
        createLotTask.setAuthToken(UMApp.getInstance().getPrefs().getToken());
        createLotTask.setAmount(netPayView.getText().toString().trim());
        createLotTask.setYear(selectedYear);
        createLotTask.setPropertyId(propertyId);
        createLotTask.setTotalAmount(netPayView.getText().toString().trim());
        createLotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }
    /**
     * Shows a dialog that cannot be dismissed by back or by an outside tap. Only its OK button
     * closes it.
     */
    public void showMessage(String message){
        final AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog mAlertDialog=alertDialog.create();
        mAlertDialog.show();
    }

}
