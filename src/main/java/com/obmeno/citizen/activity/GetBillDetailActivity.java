/*
 * Fetches one consumer's bill for the registration number passed in the intent and shows its
 * fields. setupViews starts a FetchTask2 request with type "88", whose callback closes the screen
 * on cancel or, on success, parses the XML response with a pull parser into BillData objects and
 * writes each one into the text views. parseBills walks the parser events and hands each
 * recognised child of a billData element to a reader method. Each reader checks that the parser is
 * on its start tag, takes the text through readText and checks that it finished on the matching
 * end tag. The amount line picks the after-due-date total or bill_net by comparing today with the
 * bill's first cash due date.
 */
package com.obmeno.citizen.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obmeno.citizen.model.BillData;
import com.obmeno.citizen.task.FetchTask2;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetBillDetailActivity extends AppCompatActivity {

    private TextView consumerNameText,billDateText,dueDateText,beforeDueDateText,afterDueDateText,amountText,consumerNumberText,toolbarTitle;
    /**
     * Kept as a field so the result callback can read the response from the same task that
     * reported the result.
     */
    private FetchTask2 fetchTask;
    /**
     * Both come from intent extras and stay null when their keys are absent; registrationNumber is
     * passed to the task unchanged.
     */
    private String title,registrationNumber;
    /**
     * The same pattern is used to strip the time of day from "now" and to parse first_cash_due_date,
     * so both compare as whole days.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * With a null namespace, require checks only the event type and tag name, which fits the
     * parser being set up with namespace processing off.
     */
    private static final String NAMESPACE = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_bill_detail);

        // Missing keys leave title and registrationNumber null, and the fetch still starts with
        // whatever value is there.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
            if (extras.containsKey("registrationNumber")) {
                registrationNumber = extras.getString("registrationNumber");
            }
        }

        setupViews();
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        toolbarTitle.setText(title);

        consumerNameText = (TextView) findViewById(R.id.consumerNameValue);
        billDateText = (TextView) findViewById(R.id.billDateValue);
        dueDateText = (TextView) findViewById(R.id.dueDateValue);
        beforeDueDateText = (TextView) findViewById(R.id.beforeDueDateValue);
        afterDueDateText = (TextView) findViewById(R.id.afterDueDateValue);
        amountText = (TextView) findViewById(R.id.amountValue);
        consumerNumberText = (TextView) findViewById(R.id.consumerNumberValue);

        // The fetch is started last, after every view the callback writes to has been looked up.
        fetchBillDetails(registrationNumber);
    }

    /**
     * Runs the task on AsyncTask's thread pool executor, so it does not wait in the serial queue
     * behind other AsyncTasks.
     */
    private void fetchBillDetails(String registrationNumber) {

        fetchTask = new FetchTask2(this, "Please wait...Fetching Details", new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean isSuccess, boolean isCancelled) {
                // A result that arrives after the activity has begun finishing is dropped, so the
                // views of a closing screen are not touched.
                if (isFinishing()) {
                    return;
                }

                // A cancelled fetch closes the screen instead of leaving the fields empty; a fetch
                // that neither succeeded nor was cancelled falls through and changes nothing.
                if (isCancelled) {
                    finish();
                    return;
                }

                if (isSuccess) {

                    String cityXml = fetchTask.getResponse();

                    try {

                        // A new parser is built for each response; with namespace processing off,
                        // tag names are matched exactly as written, prefixes included.
                        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = pullParserFactory.newPullParser();
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        // getBytes encodes with the platform default charset, and passing null as
                        // the encoding to setInput lets the parser work the encoding out from the
                        // bytes.
                        InputStream in_s = new ByteArrayInputStream(cityXml.getBytes());
                        parser.setInput(in_s, null);
                        ArrayList<BillData> billDatas = parseBills(parser);

                        // Every bill writes the same views, so when the response holds several
                        // billData elements, the values of the last one processed are what stays
                        // on screen.
                        for (BillData bill : billDatas) {
                            // The consumer number view shows ivrs_no, not cons_no.
                            consumerNumberText.setText(bill.ivrsNumber);
                            consumerNameText.setText(bill.consumerName);
                            billDateText.setText(bill.billIssueDate);
                            dueDateText.setText(bill.firstCashDueDate);
                            // The before- and after-due-date views always show both totals, and
                            // amountText below repeats whichever of the two applies today.
                            beforeDueDateText.setText(bill.billNet);
                            afterDueDateText.setText(bill.totalAmountAfterDueDate);

                            // Formatting then parsing drops the time of day, so today equals the
                            // due date on the same calendar day.
                            Date date = dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()));
                            // A missing or differently formatted due date throws ParseException.
                            // That leaves the amount unset and skips any remaining bills.
                            Date billDate = dateFormat.parse(bill.firstCashDueDate);

                            // Any day after first_cash_due_date shows the after-due-date total. The
                            // due date itself or any earlier day shows bill_net.
                            if (date.compareTo(billDate) > 0) {

                                amountText.setText(bill.totalAmountAfterDueDate);

                            } else if (date.compareTo(billDate) < 0 || date.compareTo(billDate) == 0) {

                                // compareTo is negative, zero or positive, so this branch takes
                                // every case the first one does not, and amountText is always set
                                // when both dates parse.
                                amountText.setText(bill.billNet);
                            }
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, true);

        // Both values are set before executeOnExecutor, so the task already holds them when its
        // background work starts.
        fetchTask.setRegistrationNumber(registrationNumber);
        fetchTask.setRequestType("88");

        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Drives the parser from its current event to END_DOCUMENT. The list is created at
     * START_DOCUMENT, which a parser reports first right after setInput, so input with no billData
     * element gives an empty list rather than null.
     */
    private ArrayList<BillData> parseBills(XmlPullParser parser) throws XmlPullParserException, IOException {

        ArrayList<BillData> bills = null;
        int eventType = parser.getEventType();
        BillData currentBill = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    bills = new ArrayList<BillData>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Field tags are read only once a billData start tag has been seen. Tag names
                    // not listed here are skipped, and the loop steps over their content event by
                    // event. A field tag repeated inside one bill overwrites the earlier value.
                    if (name.equals("billData")) {
                        currentBill = new BillData();
                    } else if (currentBill != null) {
                        if (name.equals("add1")) {
                            currentBill.address1 = readAdd1(parser);
                        } else if (name.equals("add2")) {
                            currentBill.address2 = readAdd2(parser);
                        } else if (name.equals("batch_no")) {
                            currentBill.batchNumber = readBatchNo(parser);
                        } else if (name.equals("bill_issue_date")) {
                            currentBill.billIssueDate = readBillIssueDate(parser);
                        } else if (name.equals("bill_mon")) {
                            currentBill.billMonth = readBillMonth(parser);
                        } else if (name.equals("bill_net")) {
                            currentBill.billNet = readBillNet(parser);
                        } else if (name.equals("cons_name")) {
                            currentBill.consumerName = readConsName(parser);
                        } else if (name.equals("cons_no")) {
                            currentBill.consumerNumber = readConsNo(parser);
                        } else if (name.equals("div_loc_cd")) {
                            currentBill.divisionLocationCode = readDivLocCd(parser);
                        } else if (name.equals("div_loc_desc")) {
                            currentBill.divisionLocationDescription = readDivLocDesc(parser);
                        } else if (name.equals("email")) {
                            currentBill.email = readEmail(parser);
                        } else if (name.equals("f_h_name")) {
                            currentBill.fatherHusbandName = readFhName(parser);
                        } else if (name.equals("first_cash_due_date")) {
                            currentBill.firstCashDueDate = readFirstCashDueDate(parser);
                        } else if (name.equals("ivrs_no")) {
                            currentBill.ivrsNumber = readIvrsNo(parser);
                        } else if (name.equals("last_mon_amt_paid")) {
                            currentBill.lastMonthAmountPaid = readLastMonAmtPaid(parser);
                        } else if (name.equals("loc_cd")) {
                            currentBill.locationCode = readLocCd(parser);
                        } else if (name.equals("loc_desc")) {
                            currentBill.locationDescription = readLocDesc(parser);
                        } else if (name.equals("message")) {
                            currentBill.message = readMessage(parser);
                        } else if (name.equals("mob_no")) {
                            currentBill.mobileNumber = readMobNo(parser);
                        } else if (name.equals("prev_arr")) {
                            currentBill.previousArrears = readPrevArr(parser);
                        } else if (name.equals("rao_name")) {
                            currentBill.raoName = readRaoName(parser);
                        } else if (name.equals("rebate")) {
                            currentBill.rebate = readRebate(parser);
                        } else if (name.equals("surcharge_arr")) {
                            currentBill.surchargeArrears = readSurchargeArr(parser);
                        } else if (name.equals("surcharge_due")) {
                            currentBill.surchargeDue = readSurchargeDue(parser);
                        } else if (name.equals("tot_rec_amt_after_due_dt")) {
                            currentBill.totalAmountAfterDueDate = readTotRecAmtAfterDueDt(parser);
                        } else if (name.equals("trf_catg")) {
                            currentBill.tariffCategory = readTrfCatg(parser);
                        } else if (name.equals("trf_desc")) {
                            currentBill.tariffDescription = readTrfDesc(parser);
                        } else if (name.equals("txn_no")) {
                            currentBill.transactionNumber = readTxnNo(parser);
                        }
                    }
                    break;
                // Field end tags never reach this case, because each reader has already consumed
                // its own. Only container end tags arrive here, and the billData name is matched
                // ignoring case, while the start-tag check is case-sensitive.
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("billData") && bills != null) {
                        // currentBill is not cleared after being added, so it stays the bill that
                        // field tags write to until the next billData start tag replaces it.
                        bills.add(currentBill);
                    }
                    break;
            }

            // Calling next() here also moves past the end tag that a reader left the parser on.
            eventType = parser.next();
        }

        return bills;
    }

    /**
     * Shows the pattern every reader follows: require confirms the parser is on this start tag,
     * readText collects the content, and the second require confirms it ended on the same tag's
     * end. Any mismatch, such as a nested element, throws XmlPullParserException and stops the
     * whole parse.
     */
    private String readAdd1(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "add1");
        String postId = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "add1");
        return postId;
    }

    /**
     * The fields filled by this reader and by the others the callback never reads (batch,
     * addresses, tariff, surcharge, arrears and similar) end up only in BillData; this activity
     * does not display them.
     */
    private String readAdd2(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "add2");
        String add2 = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "add2");
        return add2;
    }

    private String readBatchNo(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "batch_no");
        String batchNo = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "batch_no");
        return batchNo;
    }

    /**
     * Kept as the raw string and shown as-is in billDateText; unlike the due date, it is never
     * parsed.
     */
    private String readBillIssueDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "bill_issue_date");
        String billIssueDate = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "bill_issue_date");
        return billIssueDate;
    }

    private String readBillMonth(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "bill_mon");
        String billMonth = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "bill_mon");
        return billMonth;
    }

    /**
     * Shown in beforeDueDateText, and also in amountText while today is not past the due date.
     */
    private String readBillNet(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "bill_net");
        String billNet = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "bill_net");
        return billNet;
    }

    private String readConsName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "cons_name");
        String consName = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "cons_name");
        return consName;
    }

    /**
     * Stored as consumerNumber, but consumerNumberText is filled from ivrs_no instead.
     */
    private String readConsNo(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "cons_no");
        String consNo = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "cons_no");
        return consNo;
    }

    private String readDivLocCd(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "div_loc_cd");
        String divLocCd = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "div_loc_cd");
        return divLocCd;
    }

    private String readDivLocDesc(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "div_loc_desc");
        String divLocDesc = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "div_loc_desc");
        return divLocDesc;
    }

    private String readEmail(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "email");
        String email = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "email");
        return email;
    }

    private String readFhName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "f_h_name");
        String fHName = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "f_h_name");
        return fHName;
    }

    /**
     * The callback parses this value with the dd-MM-yyyy pattern, so text in another form throws
     * ParseException there. SimpleDateFormat is lenient by default, so an out-of-range day or
     * month rolls over into a later date instead of failing.
     */
    private String readFirstCashDueDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "first_cash_due_date");
        String firstCashDueDate = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "first_cash_due_date");
        return firstCashDueDate;
    }

    /**
     * This is the value the screen shows as the consumer number.
     */
    private String readIvrsNo(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "ivrs_no");
        String ivrsNo = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "ivrs_no");
        return ivrsNo;
    }

    private String readLastMonAmtPaid(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "last_mon_amt_paid");
        String lastMonAmtPaid = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "last_mon_amt_paid");
        return lastMonAmtPaid;
    }

    private String readLocCd(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "loc_cd");
        String locCd = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "loc_cd");
        return locCd;
    }

    private String readLocDesc(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "loc_desc");
        String locDesc = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "loc_desc");
        return locDesc;
    }

    private String readMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "message");
        String message = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "message");
        return message;
    }

    private String readMobNo(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "mob_no");
        String mobNo = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "mob_no");
        return mobNo;
    }

    private String readPrevArr(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "prev_arr");
        String prevArr = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "prev_arr");
        return prevArr;
    }

    private String readRaoName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "rao_name");
        String raoName = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "rao_name");
        return raoName;
    }

    private String readRebate(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "rebate");
        String rebate = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "rebate");
        return rebate;
    }

    private String readSurchargeArr(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "surcharge_arr");
        String surchargeArr = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "surcharge_arr");
        return surchargeArr;
    }

    private String readSurchargeDue(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "surcharge_due");
        String surchargeDue = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "surcharge_due");
        return surchargeDue;
    }

    /**
     * Shown in afterDueDateText, and also in amountText once today is past the due date.
     */
    private String readTotRecAmtAfterDueDt(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "tot_rec_amt_after_due_dt");
        String totRecAmtAfterDueDt = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "tot_rec_amt_after_due_dt");
        return totRecAmtAfterDueDt;
    }

    private String readTrfCatg(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "trf_catg");
        String trfCatg = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "trf_catg");
        return trfCatg;
    }

    private String readTrfDesc(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "trf_desc");
        String trfDesc = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "trf_desc");
        return trfDesc;
    }

    private String readTxnNo(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "txn_no");
        String txnNo = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "txn_no");
        return txnNo;
    }

    // Returns the element's text, or "" when the element has none
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An element with no text makes next() land straight on its end tag; result stays empty
        // and the caller's END_TAG require passes.
        String result = "";
        // After the text, nextTag skips whitespace and moves to the closing tag. If the element
        // holds a child element instead, next() returns START_TAG, nothing is read, and the
        // caller's END_TAG require throws.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // The toolbar's up arrow behaves like the back button; any other item goes to the
        // superclass.
        switch(menuItem.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
