/*
 * Shows one decoded barcode result and offers actions on it. The launching intent carries a JSON
 * array whose first element holds a valueFormat code and a data object. initData reads the extras.
 * initViews parses the JSON through getQRCodeInfo, which fills dataArrayList with display rows,
 * scanContent with a plain-text rendering and optionsArrayList with action buttons, and then binds
 * both lists to RecyclerViews. A tap on an option is dispatched by its icon and by typeOfContent
 * to an action method, and many of those parse scanJSONDataString again before launching a system
 * Intent. Fresh scans are inserted into AppDatabase, and the returned row id in scanId is what the
 * delete menu item removes.
 */
package com.galnonia.qrcodebarcode.activities;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.adapters.ItemClickListenerDashbaord;
import com.galnonia.qrcodebarcode.adapters.RecyclerViewDecodeOptionsAdapter;
import com.galnonia.qrcodebarcode.adapters.RecyclerViewScanResultAdapter;
import com.galnonia.qrcodebarcode.db.AppDatabase;
import com.galnonia.qrcodebarcode.db.callbacks.MainThreadCallback;
import com.galnonia.qrcodebarcode.model.ScanData;
import com.galnonia.qrcodebarcode.model.ScanOptions;
import com.galnonia.qrcodebarcode.utils.AdsManager;
import com.galnonia.qrcodebarcode.utils.BarcodeUtils;
import com.galnonia.qrcodebarcode.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-screen state is filled once in onCreate and never rebuilt. Action methods parse
 * scanJSONDataString again instead of keeping parsed objects, so every action sees the same JSON
 * the screen was built from.
 */
public class DecodeActivity extends AppCompatActivity {
    TextView contentTypeTextView, contentTextView;
    TextView dateTimeTextView;
    AppCompatImageView logoTypeImageView;
    Button copyButton;
    RecyclerView dataRecyclerView = null, optionsRecyclerView;
    RecyclerViewScanResultAdapter recyclerViewScanResultAdapterObj = null;
    RecyclerViewDecodeOptionsAdapter recyclerViewDecodeOptionsAdapterObj = null;

    /**
     * Rows for the result list. Multi-field formats add entries made of a label, "@@@" and a
     * value. Single-value formats add only the bare value and hide this list.
     */
    ArrayList<String> dataArrayList;
    /**
     * Action buttons built per format in getQRCodeInfo. Its size also decides the grid column
     * count in setRecyclerAdapterOptions, and an empty list leaves the grid without items.
     */
    ArrayList<ScanOptions> optionsArrayList;
    /**
     * scanJSONDataString is the JSON array from the content extra, stored unchanged by
     * insertScanResult. from tells a fresh scan ("SCAN") from a history entry ("HISTORY") and is
     * "" when the extra is absent. encodeDataType is the type label set by getQRCodeInfo.
     */
    String scanJSONDataString, displayValue, dateTimeString, encodeDataType, from;
    /**
     * typeOfContent is compared against Barcode format constants in the click dispatch. scanId is
     * the database row id, -1 until known, and is the id that the delete menu item passes to
     * deleteDataByID.
     */
    int typeOfContent, scanId;
    AdView mAdView;
    private String className = this.getClass().getSimpleName();
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Plain-text rendering of the result, with lines joined by the system line separator. It is
     * copied, shared and emailed. For single-value formats it is also used directly as the phone
     * number, search query or SMS body, and openBrowser reads its first line.
     */
    StringBuilder scanContent;
    ScanData scanData;
    /**
     * Opened in initData and closed and set to null in onDestroy, so it is only usable between
     * those two calls.
     */
    public AppDatabase appDatabase;
    /**
     * Assigned only in setAds when banner ads are active, which is why onDestroy checks it for
     * null.
     */
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarGradiant(DecodeActivity.this);
        setContentView(R.layout.activity_decode);

        // initData must run before initViews. initViews parses scanJSONDataString and shows
        // dateTimeString, and getQRCodeInfo appends to the lists and builder that initData
        // creates; reversing the calls would hit null fields.
        initData();
        initViews();

        // encodeDataType is assigned only inside getQRCodeInfo, so this line must come after
        // initViews. If parsing fails before the switch assigns it, the value here is still null.
        contentTypeTextView.setText(encodeDataType);
        // Runs after the content is built, and only stores the result for fresh scans. See
        // insertScanResult for what is saved.
        insertScanResult();

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies scanContent, the labelled text, not the raw barcode value, which is
                // shared only from the menu.
                copyToClipBoard();
                Utils.showToast(DecodeActivity.this, getResources().getString(R.string.copied), Toast.LENGTH_SHORT);
                Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "DECODE_QR_ACTIONS", "COPY");
            }
        });

        setAds();
    }

    /**
     * Creates the containers that getQRCodeInfo fills and reads every extra. It touches no views;
     * initViews finds those afterwards.
     */
    private void initData() {
        dataArrayList = new ArrayList<>();
        optionsArrayList = new ArrayList<>();
        scanData = new ScanData();
        scanContent = new StringBuilder();

        // A new AppDatabase per activity, built on the application context, which matches its
        // close in onDestroy.
        appDatabase = new AppDatabase(getApplicationContext());
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // An ACTIVE_VIEW event with the class simple name is logged on every creation, including
        // recreations.
        Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "ACTIVE_VIEW", className);
        Intent intent = getIntent();
        // The type defaults to contact info when the extra is absent. The click dispatch in
        // setRecyclerAdapterOptions branches on this value, not on the valueFormat inside the
        // JSON.
        typeOfContent = intent.getIntExtra("type", Barcode.CONTACT_INFO);
        scanJSONDataString = intent.getStringExtra("content");
        displayValue = intent.getStringExtra("displayValue");
        // A missing "from" falls back to "" so the equals checks below need no null test. A
        // missing "id" gives -1, which stays until the insert callback replaces it for a fresh
        // scan.
        from = intent.hasExtra("from") ? intent.getStringExtra("from") : "";
        scanId = intent.hasExtra("id") ? intent.getIntExtra("id", -1) : -1;

        // A history entry keeps its original time. Anything else, including a fresh scan, is
        // stamped with the current time from getDateTime, and that same string is what
        // insertScanResult stores.
        if (from.equals("HISTORY") && !intent.getStringExtra("dateTime").isEmpty()) {
            dateTimeString = intent.getStringExtra("dateTime");
        } else {
            dateTimeString = getDateTime();
        }
    }

    /**
     * Finds the views first and then builds the content. getQRCodeInfo needs logoTypeImageView,
     * contentTextView and dataRecyclerView already found, because it sets their image, text and
     * visibility per format.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.decode_toolbar);
        toolbar.setTitle(getResources().getString(R.string.activity_decode_header));
        setSupportActionBar(toolbar);

        // The toolbar arrow vibrates and finishes directly, without the ad handling that
        // onBackPressed performs.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.vibrate(DecodeActivity.this);
                finish();
            }
        });

        contentTextView = findViewById(R.id.decode_content);
        dateTimeTextView = findViewById(R.id.decode_header_time);
        contentTypeTextView = findViewById(R.id.decode_header_type);
        copyButton = findViewById(R.id.copy);
        logoTypeImageView = findViewById(R.id.decode_header_logo);

        dataRecyclerView = findViewById(R.id.decode_data_recycler_view);
        dataRecyclerView.setHasFixedSize(true);
        dataRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // This vertical LinearLayoutManager replaces the one set just above, so it is the manager
        // the result list ends up with.
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(this);
        recyclerLayoutManager.setOrientation(RecyclerView.VERTICAL);
        dataRecyclerView.setLayoutManager(recyclerLayoutManager);

        // The options list gets its grid layout manager later, in setRecyclerAdapterOptions, once
        // the option count is known.
        optionsRecyclerView = findViewById(R.id.decode_options_recycler_view);
        dataRecyclerView.setHasFixedSize(true);
        dataRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must run before the two adapter setups, since it fills dataArrayList and
        // optionsArrayList, which those adapters wrap.
        getQRCodeInfo(scanJSONDataString);

        // dateTimeString was settled in initData, either the stored history time or the current
        // time.
        dateTimeTextView.setText(dateTimeString);
        setRecyclerAdapterData();
        setRecyclerAdapterOptions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated items are matched by id in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_decode_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays empty for any item other than share-raw and delete, and the analytics event is
        // still logged with that empty value. Every selection also counts as a user click for
        // AdsManager.
        String eventType = "";
        AdsManager.updateUserClicks();
        int itemId = item.getItemId();
        if (itemId == R.id.action_share_raw) {
            shareRawValue();
            eventType = "SHARE_RAW_VALUE";
        } else if (itemId == R.id.action_delete) {
            Utils.LOG("DELETE id: " + scanId);
            // The delete goes through AppDatabase with a callback, and the screen leaves only from
            // inside onResponse, after the result is known. For a fresh scan, scanId is the id set
            // by the insert callback. For a history entry it is the "id" extra, or -1 when that
            // extra was absent.
            appDatabase.deleteDataByID(scanId, new MainThreadCallback<Long>() {
                @Override
                protected void onResponse(Long deleteSuccess) {
                    Utils.LOG("onResponse deleteDataByID :" + deleteSuccess);
                    // -1 is treated as failure: no toast is shown, but the screen still goes back
                    // through onBackPressed in both cases.
                    if (deleteSuccess != -1) {
                        Utils.showToast(DecodeActivity.this, DecodeActivity.this.getResources().getString(R.string.item_deleted_toast), Toast.LENGTH_LONG);
                    }
                    onBackPressed();
                }
            });
            eventType = "DELETE";
        }
        Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "MENU_OPTION", eventType);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps dataArrayList as filled by getQRCodeInfo. The list is not changed after this point, so
     * no notify call follows. A failure shows the generic error toast and leaves the list without
     * an adapter.
     */
    public void setRecyclerAdapterData() {
        try {
            recyclerViewScanResultAdapterObj = new RecyclerViewScanResultAdapter(DecodeActivity.this, dataArrayList);
            dataRecyclerView.setAdapter(recyclerViewScanResultAdapterObj);
        } catch (Exception e) {
            Utils.showToast(DecodeActivity.this, DecodeActivity.this.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);
        }
    }

    public void setRecyclerAdapterOptions() {
        try {
            // Three options get three columns and every other count gets two. Phone, text,
            // calendar, geo and ISBN results have three options. A URL result has two. A contact
            // with both an address and an email has four, laid out two by two.
            int columns = 2;
            if (optionsArrayList.size() == 3) {
                columns = 3;
            }
            // Nested scrolling is turned off so the grid scrolls with its parent rather than on
            // its own.
            optionsRecyclerView.setNestedScrollingEnabled(false);
            optionsRecyclerView.setHasFixedSize(true);
            optionsRecyclerView.setLayoutManager(new GridLayoutManager(this, columns));

            recyclerViewDecodeOptionsAdapterObj = new RecyclerViewDecodeOptionsAdapter(this, optionsArrayList);
            optionsRecyclerView.setAdapter(recyclerViewDecodeOptionsAdapterObj);

            // typeOfContent holds the same value format codes as the switch in getQRCodeInfo
            recyclerViewDecodeOptionsAdapterObj.setClickListener(new ItemClickListenerDashbaord() {
                @Override
                public void onClick(View view, int position, Object obj) {
                    String eventAction = "";
                    Utils.LOG("Click Position+++++++: " + position);
                    Utils.vibrate(DecodeActivity.this);
                    AdsManager.updateUserClicks();
                    // obj is the ScanOptions item the adapter hands back. A null item triggers no
                    // action and only logs an EMPTY event.
                    ScanOptions currentObj = (ScanOptions) obj;
                    if (currentObj != null) {
                        // Options are told apart only by their icon resource id, so a ScanOptions
                        // built in getQRCodeInfo must use one of these drawables for its tap to do
                        // anything. The same icon leads to different methods depending on
                        // typeOfContent.
                        if (currentObj.getImageResourceId() == R.drawable.ic_email) {
                            if (DecodeActivity.this.typeOfContent == Barcode.CALENDAR_EVENT) {
                                sendEmailForCalenderEvent();
                            } else if (DecodeActivity.this.typeOfContent == Barcode.EMAIL) {
                                sendEmail();
                            } else if (DecodeActivity.this.typeOfContent == Barcode.TEXT) {
                                sendEmailForText();
                            } else if (DecodeActivity.this.typeOfContent == Barcode.CONTACT_INFO) {
                                sendEmailForContactInfo();
                            }
                            // eventAction is set whether or not a branch above ran. An email tap
                            // on a format not listed here launches nothing but is still logged as
                            // SEND_EMAIL. The same holds for the add-contact, phone and SMS icons.
                            eventAction = "SEND_EMAIL";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_share) {
                            // share(false) sends the labelled scanContent. Sharing the raw barcode
                            // value happens only through the menu.
                            share(false);
                            eventAction = "SHARE";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_add_contact) {
                            if (DecodeActivity.this.typeOfContent == Barcode.EMAIL) {
                                addEmailContact();
                            } else if (DecodeActivity.this.typeOfContent == Barcode.PHONE) {
                                addTelphoneContact();
                            } else if (DecodeActivity.this.typeOfContent == Barcode.CONTACT_INFO) {
                                addFullContactInfo();
                            }
                            eventAction = "ADD_CONTACT";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_search) {
                            // Product and ISBN results both carry the search icon. doWebSearch
                            // uses the whole scanContent as the query, which for those formats is
                            // just the code.
                            doWebSearch();
                            eventAction = "SEARCH";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_book) {
                            doBookSearch();
                            eventAction = "BOOK_SEARCH";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_phone) {
                            if (DecodeActivity.this.typeOfContent == Barcode.PHONE) {
                                doCall();
                            } else if (DecodeActivity.this.typeOfContent == Barcode.SMS) {
                                doCallFromSMS();
                            } else if (DecodeActivity.this.typeOfContent == Barcode.CONTACT_INFO) {
                                doCallForContactInfo();
                            }

                            eventAction = "PHONE_CALL";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_sms) {
                            if (DecodeActivity.this.typeOfContent == Barcode.SMS) {
                                sendSms();
                            } else if (DecodeActivity.this.typeOfContent == Barcode.TEXT) {
                                doSmsFromText();
                            }
                            eventAction = "SMS";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_open_browser) {
                            // Used by URL results and by geo results for their show-map option,
                            // which also carries the open-browser icon. openBrowser then takes the
                            // maps link from the first line of scanContent.
                            openBrowser();
                            eventAction = "OPEN_BROWSER";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_wifi) {
                            // connectWifi reads SSID, password and security type from the JSON
                            // again, not from the displayed rows.
                            connectWifi();
                            eventAction = "CONNECT_WIFI";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_directions) {
                            getDirections();
                            eventAction = "DIRECTIONS";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_calendar) {
                            addToCalender();
                            eventAction = "ADD_TO_CALENDER";
                        } else if (currentObj.getImageResourceId() == R.drawable.ic_location) {
                            // The location icon is added only for contact results that have an
                            // address, where it maps the first address line.
                            openMapForContactInfo();
                            eventAction = "OPEN_MAPS";
                        }

                        // One analytics event is logged per tap, after the action method returns
                        // normally. The action methods that wrap their work in try/catch only log
                        // their own exceptions, so this line still runs for them.
                        Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "DECODE_QR_ACTIONS", eventAction);
                    } else {
                        Utils.logAnalytics(firebaseAnalytics, className, "EVENT", "DECODE_QR_ACTIONS", "EMPTY");
                    }
                }
            });
        } catch (Exception e) {
            // Covers only building the grid and adapter. Code inside onClick runs later, on a tap,
            // outside this try block.
            Utils.showToast(DecodeActivity.this, DecodeActivity.this.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Puts scanContent on the clipboard under the fixed clip label "label". The caller shows the
     * copied toast and logs the event.
     */
    private void copyToClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", scanContent);
        clipboard.setPrimaryClip(clip);
        Utils.LOG("copy data" + clip.toString());

    }

    /**
     * Writes the header and then the text into a timestamped file in the folder from getDirectory,
     * using the platform default charset for getBytes. When the folder does not exist, nothing is
     * written and no toast appears. An IOException is only printed.
     */
    private void saveData(String header, String text) {
        FileOutputStream fos = null;

        try {
            if (getDirectory().exists()) {
                File file = new File(getDirectory(), getFileName());
                // FileOutputStream opens the file for overwrite, so an existing file with the same
                // name is truncated.
                fos = new FileOutputStream(file);
                fos.write(header.getBytes());
                fos.write(text.getBytes());
                fos.close();
                Toast.makeText(getApplicationContext(), "Data Saved", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name is "TXT_", then the current time in the pattern yyyy-MM-dd_HH:mm:ss, then "_.txt".
     * Two saves within the same second therefore produce the same name, and the second replaces
     * the first.
     */
    public String getFileName() {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());
        return "TXT_" + timeStamp + "_.txt";
    }

    /**
     * Returns a folder named "QR SCANNER CODE" under the external storage root and tries to create
     * it when missing. The result of mkdir is not checked, so callers test exists() themselves, as
     * saveData does.
     */
    public File getDirectory() {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, "QR SCANNER CODE");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        return myDir;
    }

    /**
     * Parses the first element of the JSON array: valueFormat picks the case and data holds the
     * fields. Each case sets the type label and logo, hides either contentTextView or the result
     * list, and appends rows, text and options. getString throws on a missing key. The catch then
     * shows the error toast, but keeps whatever rows and options were added before the throw, so
     * the screen can show a partial result.
     */
    private void getQRCodeInfo(String barcodeRawValue) {
        try {
            JSONArray jsonArray = new JSONArray(barcodeRawValue);
            JSONObject object = jsonArray.getJSONObject(0);
            JSONObject jsonObject = object.getJSONObject("data");
            int format = object.getInt("valueFormat");
            Utils.LOG("getQRCodeInfo jsonArray: " + jsonArray.toString());

            // Lines after the first in scanContent are prefixed with this separator. If the first
            // field of a multi-field case is empty, the text therefore starts with a separator.
            // For example, an email with no address begins with the separator before its subject
            // line.
            String enter = System.getProperty("line.separator");
            // Matched against the Barcode format constants. Cases not listed fall to default and
            // are shown as text.
            switch (format) {
                case Barcode.EMAIL:
                    encodeDataType = getResources().getString(R.string.result_email_address);
                    logoTypeImageView.setImageResource(R.drawable.email);
                    contentTextView.setVisibility(View.GONE);

                    // All three keys must exist, or getString throws before any row is added. Each
                    // value is then checked separately, and an empty field gets neither a row nor
                    // a line in scanContent.
                    String address = jsonObject.getString("address");
                    String subject = jsonObject.getString("subject");
                    String body = jsonObject.getString("body");

                    if (!address.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_email) + "@@@" + address);
                        scanContent.append(getResources().getString(R.string.content_email)).append(": ").append(address);
                    }
                    if (!subject.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_subject) + "@@@" + subject);
                        scanContent.append(enter).append(getResources().getString(R.string.content_subject)).append(": ").append(subject);
                    }
                    if (!body.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_body) + "@@@" + body);
                        scanContent.append(enter).append(getResources().getString(R.string.content_body)).append(": ").append(body);
                    }

                    // Email is always offered and add-contact only when there is an address, so
                    // this result has two or three options and two or three grid columns.
                    ScanOptions emailOption = new ScanOptions();
                    emailOption.setName(getResources().getString(R.string.button_email));
                    emailOption.setImageResourceId(R.drawable.ic_email);
                    optionsArrayList.add(emailOption);

                    if (!address.isEmpty()) {
                        ScanOptions addContactOption = new ScanOptions();
                        addContactOption.setName(getResources().getString(R.string.button_add_contact));
                        addContactOption.setImageResourceId(R.drawable.ic_add_contact);
                        optionsArrayList.add(addContactOption);
                    }

                    ScanOptions emailShareOption = new ScanOptions();
                    emailShareOption.setName(getResources().getString(R.string.button_share));
                    emailShareOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(emailShareOption);

                    break;
                case Barcode.CONTACT_INFO:
                    encodeDataType = getResources().getString(R.string.result_contact);
                    logoTypeImageView.setImageResource(R.drawable.contact);
                    contentTextView.setVisibility(View.GONE);

                    String name = jsonObject.getString("name");
                    String organization = jsonObject.getString("organization");
                    String urls = jsonObject.getString("urls");
                    String contactInfotitle = jsonObject.getString("title");
                    // phones, addresses and emails are arrays of objects. Each is flattened below
                    // into one newline-joined string, so a contact with two phones shows a single
                    // phone row with two lines.
                    JSONArray contactInfoaddressesItem = jsonObject.getJSONArray("addresses");
                    JSONArray contactInfophonesItem = jsonObject.getJSONArray("phones");
                    JSONArray contactInfoemailsItem = jsonObject.getJSONArray("emails");
                    // The three builders are filled by the same rule: each non-empty entry is
                    // appended, followed by '\n' unless it sits at the last index of the array.
                    StringBuilder phoneNumbers = new StringBuilder("");
                    StringBuilder addressLines = new StringBuilder("");
                    StringBuilder emailAddresses = new StringBuilder("");

                    if (contactInfophonesItem.length() > 0) {
                        int phonessize = contactInfophonesItem.length();
                        for (int i = 0; i < phonessize; i++) {
                            JSONObject phonesObject = contactInfophonesItem.getJSONObject(i);
                            String phoneNumber = phonesObject.getString("number");
                            // Example: numbers "111", "" and "333". At i=0 "111" and '\n' are
                            // appended, i=1 is skipped, and at i=2 "333" is appended with no
                            // newline, giving "111\n333". When the last entry is empty a trailing
                            // '\n' remains: "111" and "" give "111\n".
                            if (!phoneNumber.isEmpty()) {
                                phoneNumbers.append(phoneNumber);
                                if (i != phonessize - 1) {
                                    phoneNumbers.append('\n');
                                }

                            }
                        }
                    }

                    if (contactInfoaddressesItem.length() > 0) {
                        int addresssize = contactInfoaddressesItem.length();
                        for (int i = 0; i < addresssize; i++) {
                            JSONObject addressesObject = contactInfoaddressesItem.getJSONObject(i);
                            String addressLine = addressesObject.getString("addressLine");
                            if (!addressLine.isEmpty()) {
                                addressLines.append(addressLine);
                                if (i != addresssize - 1) {
                                    addressLines.append('\n');
                                }

                            }
                        }
                    }

                    if (contactInfoemailsItem.length() > 0) {
                        int emailssize = contactInfoemailsItem.length();
                        for (int i = 0; i < emailssize; i++) {
                            JSONObject emailsobject = contactInfoemailsItem.getJSONObject(i);
                            String emailaddress = emailsobject.getString("address");
                            if (!emailaddress.isEmpty()) {
                                emailAddresses.append(emailaddress);
                                if (i != emailssize - 1) {
                                    emailAddresses.append('\n');
                                }
                            }
                        }
                    }

                    // Rows follow a fixed order, each added only when non-empty: name, address,
                    // phone, email, organization, title, URL. The urls key is read as one string,
                    // not as an array.
                    if (!name.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_name) + "@@@" + name);
                        scanContent.append(getResources().getString(R.string.content_name)).append(": ").append(name);
                    }
                    if (!addressLines.toString().isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_address) + "@@@" + addressLines);
                        scanContent.append(enter).append(getResources().getString(R.string.content_address)).append(": ").append(addressLines);
                    }
                    if (!phoneNumbers.toString().isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_tel) + "@@@" + phoneNumbers);
                        scanContent.append(enter).append(getResources().getString(R.string.content_tel)).append(": ").append(phoneNumbers);
                    }
                    if (!emailAddresses.toString().isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_email) + "@@@" + emailAddresses);
                        scanContent.append(enter).append(getResources().getString(R.string.content_email)).append(": ").append(emailAddresses);
                    }
                    if (!organization.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_org) + "@@@" + organization);
                        scanContent.append(enter).append(getResources().getString(R.string.content_org)).append(": ").append(organization);
                    }
                    if (!contactInfotitle.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_title) + "@@@" + contactInfotitle);
                        scanContent.append(enter).append(getResources().getString(R.string.content_title)).append(": ").append(contactInfotitle);
                    }
                    if (!urls.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_url) + "@@@" + urls);
                        scanContent.append(enter).append(getResources().getString(R.string.content_url)).append(": ").append(urls);
                    }

                    // Add-contact and dial are always offered. Map and email are offered only when
                    // the joined address or email text is non-empty, giving two to four options.
                    // Dial appears even with no numbers; doCallForContactInfo then shows a
                    // not-found toast when the phones array is empty.
                    ScanOptions addContactOption = new ScanOptions();
                    addContactOption.setName(getResources().getString(R.string.button_add_contact));
                    addContactOption.setImageResourceId(R.drawable.ic_add_contact);
                    optionsArrayList.add(addContactOption);

                    ScanOptions phoneOption = new ScanOptions();
                    phoneOption.setName(getResources().getString(R.string.button_dial));
                    phoneOption.setImageResourceId(R.drawable.ic_phone);
                    optionsArrayList.add(phoneOption);

                    if (!addressLines.toString().isEmpty()) {
                        ScanOptions locationOption = new ScanOptions();
                        locationOption.setName(getResources().getString(R.string.button_show_map));
                        locationOption.setImageResourceId(R.drawable.ic_location);
                        optionsArrayList.add(locationOption);
                    }
                    if (!emailAddresses.toString().isEmpty()) {
                        ScanOptions emailOption1 = new ScanOptions();
                        emailOption1.setName(getResources().getString(R.string.button_email));
                        emailOption1.setImageResourceId(R.drawable.ic_email);
                        optionsArrayList.add(emailOption1);
                    }
                    break;
                // Single-value formats (phone, text, URL, product, ISBN and the default) hide the
                // list and show the value in contentTextView. They store the bare value as the only
                // list entry and in scanContent. doCall, doWebSearch, doBookSearch and doSmsFromText pass
                // scanContent on as is, so they depend on it holding only the value. openBrowser
                // takes its first line, which for a geo result is the maps link.
                case Barcode.PHONE:
                    encodeDataType = getResources().getString(R.string.result_tel);
                    logoTypeImageView.setImageResource(R.drawable.phone);
                    dataRecyclerView.setVisibility(View.GONE);

                    String phonenumber = jsonObject.getString("number");
                    contentTextView.setText(phonenumber);
                    dataArrayList.add(phonenumber);
                    scanContent.append(phonenumber);

                    // Dial, add-contact and share make three options, so the grid uses three
                    // columns.
                    ScanOptions dialOption = new ScanOptions();
                    dialOption.setName(getResources().getString(R.string.button_dial));
                    dialOption.setImageResourceId(R.drawable.ic_phone);
                    optionsArrayList.add(dialOption);

                    ScanOptions addContactOption1 = new ScanOptions();
                    addContactOption1.setName(getResources().getString(R.string.button_add_contact));
                    addContactOption1.setImageResourceId(R.drawable.ic_add_contact);
                    optionsArrayList.add(addContactOption1);

                    ScanOptions phoneShareOption = new ScanOptions();
                    phoneShareOption.setName(getResources().getString(R.string.button_share));
                    phoneShareOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(phoneShareOption);
                    break;
                case Barcode.SMS:
                    encodeDataType = getResources().getString(R.string.result_sms);
                    logoTypeImageView.setImageResource(R.drawable.sms);
                    contentTextView.setVisibility(View.GONE);

                    // The SMS scanContent holds labelled lines, so the call and send actions read
                    // phoneNumber and message from the JSON instead of using scanContent.
                    String phoneNumber = jsonObject.getString("phoneNumber");
                    String message = jsonObject.getString("message");

                    if (!phoneNumber.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_phone) + "@@@" + phoneNumber);
                        scanContent.append(getResources().getString(R.string.content_phone)).append(": ").append(phoneNumber);
                    }
                    if (!message.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_message) + "@@@" + message);
                        scanContent.append(enter).append(getResources().getString(R.string.content_message)).append(": ").append(message);
                    }

                    // SMS is always offered and dial only when a number exists, so this result has
                    // two or three options.
                    ScanOptions smsOption = new ScanOptions();
                    smsOption.setName(getResources().getString(R.string.button_sms));
                    smsOption.setImageResourceId(R.drawable.ic_sms);
                    optionsArrayList.add(smsOption);

                    if (!phoneNumber.isEmpty()) {
                        ScanOptions dialOption1 = new ScanOptions();
                        dialOption1.setName(getResources().getString(R.string.button_dial));
                        dialOption1.setImageResourceId(R.drawable.ic_phone);
                        optionsArrayList.add(dialOption1);
                    }

                    ScanOptions shareMsgOption = new ScanOptions();
                    shareMsgOption.setName(getResources().getString(R.string.button_share));
                    shareMsgOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(shareMsgOption);
                    break;
                case Barcode.TEXT:
                    encodeDataType = getResources().getString(R.string.result_text);
                    logoTypeImageView.setImageResource(R.drawable.text);
                    dataRecyclerView.setVisibility(View.GONE);

                    String text = jsonObject.getString("content");

                    contentTextView.setText(text);

                    dataArrayList.add(text);
                    scanContent.append(text);

                    // SMS and email both reuse the bare text in scanContent as their body, through
                    // doSmsFromText and sendEmailForText.
                    ScanOptions smsTextOption = new ScanOptions();
                    smsTextOption.setName(getResources().getString(R.string.button_sms));
                    smsTextOption.setImageResourceId(R.drawable.ic_sms);
                    optionsArrayList.add(smsTextOption);

                    ScanOptions emailTextOption = new ScanOptions();
                    emailTextOption.setName(getResources().getString(R.string.button_email));
                    emailTextOption.setImageResourceId(R.drawable.ic_email);
                    optionsArrayList.add(emailTextOption);

                    ScanOptions textShareOption = new ScanOptions();
                    textShareOption.setName(getResources().getString(R.string.button_share));
                    textShareOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(textShareOption);
                    break;
                case Barcode.URL:
                    encodeDataType = getResources().getString(R.string.result_uri);
                    logoTypeImageView.setImageResource(R.drawable.url);
                    dataRecyclerView.setVisibility(View.GONE);

                    String url = jsonObject.getString("url");
                    contentTextView.setText(url);
                    dataArrayList.add(url);
                    scanContent.append(url);

                    ScanOptions urlOption = new ScanOptions();
                    urlOption.setName(getResources().getString(R.string.button_open_browser));
                    urlOption.setImageResourceId(R.drawable.ic_open_browser);
                    optionsArrayList.add(urlOption);

                    ScanOptions shareUrlOption = new ScanOptions();
                    shareUrlOption.setName(getResources().getString(R.string.button_share));
                    shareUrlOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(shareUrlOption);

                    break;
                case Barcode.CALENDAR_EVENT:
                    encodeDataType = getResources().getString(R.string.result_calendar);
                    logoTypeImageView.setImageResource(R.drawable.calender);
                    contentTextView.setVisibility(View.GONE);

                    // start and end are shown exactly as stored, without parsing. addToCalender
                    // instead parses the startTimeStamp and endTimeStamp keys as numbers.
                    String eventDescription = jsonObject.getString("eventDescription");
                    String location = jsonObject.getString("location");
                    String organizer = jsonObject.getString("organizer");
                    String status = jsonObject.getString("status");
                    String summary = jsonObject.getString("summary");
                    String startTimeStamp = jsonObject.getString("start");
                    String endTimeStamp = jsonObject.getString("end");

                    // Row order is subject (from summary), start, end, note (from
                    // eventDescription), organizer, address (from location) and status. Each row
                    // is added only when non-empty.
                    if (!summary.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_subject) + "@@@" + summary);
                        scanContent.append(getResources().getString(R.string.content_subject)).append(": ").append(summary);
                    }
                    if (!startTimeStamp.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_start) + "@@@" + startTimeStamp);
                        scanContent.append(enter).append(getResources().getString(R.string.content_start)).append(": ").append(startTimeStamp);
                    }
                    if (!endTimeStamp.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_end) + "@@@" + endTimeStamp);
                        scanContent.append(enter).append(getResources().getString(R.string.content_end)).append(": ").append(endTimeStamp);
                    }
                    if (!eventDescription.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_note) + "@@@" + eventDescription);
                        scanContent.append(enter).append(getResources().getString(R.string.content_note)).append(": ").append(eventDescription);
                    }
                    if (!organizer.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_org) + "@@@" + organizer);
                        scanContent.append(enter).append(getResources().getString(R.string.content_org)).append(": ").append(organizer);
                    }
                    if (!location.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_address) + "@@@" + location);
                        scanContent.append(enter).append(getResources().getString(R.string.content_address)).append(": ").append(location);
                    }
                    if (!status.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_status) + "@@@" + status);
                        scanContent.append(enter).append(getResources().getString(R.string.content_status)).append(": ").append(status);
                    }

                    // Add-to-calendar, email and share make three options and three columns.
                    ScanOptions addCalender = new ScanOptions();
                    addCalender.setName(getResources().getString(R.string.button_add_calendar));
                    addCalender.setImageResourceId(R.drawable.ic_calendar);
                    optionsArrayList.add(addCalender);

                    ScanOptions emailCalOption = new ScanOptions();
                    emailCalOption.setName(getResources().getString(R.string.button_email));
                    emailCalOption.setImageResourceId(R.drawable.ic_email);
                    optionsArrayList.add(emailCalOption);

                    ScanOptions shareOption = new ScanOptions();
                    shareOption.setName(getResources().getString(R.string.button_share));
                    shareOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(shareOption);
                    break;
                case Barcode.GEO:
                    encodeDataType = getResources().getString(R.string.result_geo);
                    logoTypeImageView.setImageResource(R.drawable.location);
                    contentTextView.setVisibility(View.GONE);

                    String lat = jsonObject.getString("latitude");
                    String lng = jsonObject.getString("longitude");

                    // The link is built before the emptiness checks and always goes first in
                    // scanContent, so openBrowser finds it on the first line. Example: latitude
                    // 1.5 and longitude 2.5 give a link ending in daddr=1.5,2.5. Empty coordinates
                    // still produce the link, just without numbers.
                    String mapsUrl = "http://maps.google.com/maps?&daddr=" + lat + "," + lng;
                    scanContent.append(mapsUrl);
                    if (!lat.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_latitude) + "@@@" + lat);
                        scanContent.append(enter).append(getResources().getString(R.string.content_latitude)).append(": ").append(lat);
                    }
                    if (!lng.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_longitude) + "@@@" + lng);
                        scanContent.append(enter).append(getResources().getString(R.string.content_longitude)).append(": ").append(lng);
                    }

                    // Labelled show-map but carries ic_open_browser, so a tap runs openBrowser on
                    // the first line of scanContent, which is the maps link built above.
                    ScanOptions openMapOption = new ScanOptions();
                    openMapOption.setName(getResources().getString(R.string.button_show_map));
                    openMapOption.setImageResourceId(R.drawable.ic_open_browser);
                    optionsArrayList.add(openMapOption);

                    // Directions read the coordinates from the JSON again rather than from the
                    // link.
                    ScanOptions mapDirOption = new ScanOptions();
                    mapDirOption.setName(getResources().getString(R.string.button_get_directions));
                    mapDirOption.setImageResourceId(R.drawable.ic_directions);
                    optionsArrayList.add(mapDirOption);

                    ScanOptions shareGeoOption = new ScanOptions();
                    shareGeoOption.setName(getResources().getString(R.string.button_share));
                    shareGeoOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(shareGeoOption);
                    break;
                case Barcode.WIFI:
                    encodeDataType = getResources().getString(R.string.result_wifi);
                    logoTypeImageView.setImageResource(R.drawable.wifi);
                    contentTextView.setVisibility(View.GONE);

                    // The password is shown as a row and is also part of scanContent, so copy and
                    // share include it together with the SSID and security type.
                    String ssid = jsonObject.getString("ssid");
                    String wifiPassword = jsonObject.getString("password");
                    String wifiSecurityType = jsonObject.getString("encryptionType");

                    if (!ssid.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_ssid) + "@@@" + ssid);
                        scanContent.append(getResources().getString(R.string.content_ssid)).append(": ").append(ssid);
                    }
                    if (!wifiPassword.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_password) + "@@@" + wifiPassword);
                        scanContent.append(enter).append(getResources().getString(R.string.content_password)).append(": ").append(wifiPassword);
                    }
                    if (!wifiSecurityType.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_security_type) + "@@@" + wifiSecurityType);
                        scanContent.append(enter).append(getResources().getString(R.string.content_security_type)).append(": ").append(wifiSecurityType);
                    }

                    // Connect and share are the only options, so the grid has two columns.
                    ScanOptions connectWifiOption = new ScanOptions();
                    connectWifiOption.setName(getResources().getString(R.string.button_wifi));
                    connectWifiOption.setImageResourceId(R.drawable.ic_wifi);
                    optionsArrayList.add(connectWifiOption);

                    ScanOptions wifiShareOption = new ScanOptions();
                    wifiShareOption.setName(getResources().getString(R.string.button_share));
                    wifiShareOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(wifiShareOption);

                    break;
                // Only rows are built here. No option is added, so the options grid stays empty.
                case Barcode.DRIVER_LICENSE:
                    encodeDataType = getResources().getString(R.string.result_driving_license);
                    logoTypeImageView.setImageResource(R.drawable.driving_license);
                    contentTextView.setVisibility(View.GONE);

                    // All fourteen keys are read before any row is added, so one missing key makes
                    // getString throw and no row at all is shown for this result.
                    String firstName = jsonObject.getString("firstName");
                    String middleName = jsonObject.getString("middleName");
                    String lastName = jsonObject.getString("lastName");
                    String gender = jsonObject.getString("gender");

                    String addressCity = jsonObject.getString("addressCity");
                    String addressState = jsonObject.getString("addressState");
                    String addressStreet = jsonObject.getString("addressStreet");
                    String addressZip = jsonObject.getString("addressZip");

                    String birthDate = jsonObject.getString("birthDate");
                    String documentType = jsonObject.getString("documentType");
                    String licenseNumber = jsonObject.getString("licenseNumber");
                    String expiryDate = jsonObject.getString("expiryDate");
                    String issueDate = jsonObject.getString("issueDate");
                    String issuingCountry = jsonObject.getString("issuingCountry");

                    if (!firstName.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_firstName) + "@@@" + firstName);
                        scanContent.append(getResources().getString(R.string.content_firstName)).append(": ").append(firstName);
                    }
                    if (!middleName.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_middleName) + "@@@" + middleName);
                        scanContent.append(enter).append(getResources().getString(R.string.content_middleName)).append(": ").append(middleName);
                    }
                    if (!lastName.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_lastName) + "@@@" + lastName);
                        scanContent.append(enter).append(getResources().getString(R.string.content_lastName)).append(": ").append(lastName);
                    }
                    if (!gender.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_gender) + "@@@" + gender);
                        scanContent.append(enter).append(getResources().getString(R.string.content_gender)).append(": ").append(gender);
                    }

                    // Address rows follow the order street, city, state, zip, which differs from
                    // the order the keys are read above.
                    if (!addressStreet.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_addressStreet) + "@@@" + addressStreet);
                        scanContent.append(enter).append(getResources().getString(R.string.content_addressStreet)).append(": ").append(addressStreet);
                    }
                    if (!addressCity.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_addressCity) + "@@@" + addressCity);
                        scanContent.append(enter).append(getResources().getString(R.string.content_addressCity)).append(": ").append(addressCity);
                    }
                    if (!addressState.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_addressState) + "@@@" + addressState);
                        scanContent.append(enter).append(getResources().getString(R.string.content_addressState)).append(": ").append(addressState);
                    }
                    if (!addressZip.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_addressZip) + "@@@" + addressZip);
                        scanContent.append(enter).append(getResources().getString(R.string.content_addressZip)).append(": ").append(addressZip);
                    }

                    if (!birthDate.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_birthDate) + "@@@" + birthDate);
                        scanContent.append(enter).append(getResources().getString(R.string.content_birthDate)).append(": ").append(birthDate);
                    }
                    if (!documentType.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_documentType) + "@@@" + documentType);
                        scanContent.append(enter).append(getResources().getString(R.string.content_documentType)).append(": ").append(documentType);
                    }
                    if (!licenseNumber.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_licenseNumber) + "@@@" + licenseNumber);
                        scanContent.append(enter).append(getResources().getString(R.string.content_licenseNumber)).append(": ").append(licenseNumber);
                    }
                    if (!expiryDate.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_expiryDate) + "@@@" + expiryDate);
                        scanContent.append(enter).append(getResources().getString(R.string.content_expiryDate)).append(": ").append(expiryDate);
                    }
                    if (!issueDate.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_issueDate) + "@@@" + issueDate);
                        scanContent.append(enter).append(getResources().getString(R.string.content_issueDate)).append(": ").append(issueDate);
                    }
                    if (!issuingCountry.isEmpty()) {
                        dataArrayList.add(getResources().getString(R.string.content_issuingCountry) + "@@@" + issuingCountry);
                        scanContent.append(enter).append(getResources().getString(R.string.content_issuingCountry)).append(": ").append(issuingCountry);
                    }

                    break;
                case Barcode.PRODUCT:
                    encodeDataType = getResources().getString(R.string.result_product);
                    logoTypeImageView.setImageResource(R.drawable.product);
                    dataRecyclerView.setVisibility(View.GONE);

                    // Product, ISBN and the default case all read their value from the content
                    // key, the same key used for text.
                    String productText = jsonObject.getString("content");

                    contentTextView.setText(productText);

                    dataArrayList.add(productText);
                    scanContent.append(productText);

                    // Web search and share make two options and two columns.
                    ScanOptions productSearchOption = new ScanOptions();
                    productSearchOption.setName(getResources().getString(R.string.button_web_search));
                    productSearchOption.setImageResourceId(R.drawable.ic_search);
                    optionsArrayList.add(productSearchOption);

                    ScanOptions productShareOption = new ScanOptions();
                    productShareOption.setName(getResources().getString(R.string.button_share));
                    productShareOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(productShareOption);

                    break;
                case Barcode.ISBN:
                    encodeDataType = getResources().getString(R.string.result_isbn);
                    logoTypeImageView.setImageResource(R.drawable.isbn);
                    dataRecyclerView.setVisibility(View.GONE);
                    String isbnText = jsonObject.getString("content");

                    contentTextView.setText(isbnText);
                    dataArrayList.add(isbnText);
                    scanContent.append(isbnText);

                    // Web search, book search and share make three options and three columns.
                    ScanOptions isbnWebSearchOption = new ScanOptions();
                    isbnWebSearchOption.setName(getResources().getString(R.string.button_web_search));
                    isbnWebSearchOption.setImageResourceId(R.drawable.ic_search);
                    optionsArrayList.add(isbnWebSearchOption);

                    ScanOptions isbnBookSearchOption = new ScanOptions();
                    isbnBookSearchOption.setName(getResources().getString(R.string.button_book_search));
                    isbnBookSearchOption.setImageResourceId(R.drawable.ic_book);
                    optionsArrayList.add(isbnBookSearchOption);

                    ScanOptions isbnShareOption = new ScanOptions();
                    isbnShareOption.setName(getResources().getString(R.string.button_share));
                    isbnShareOption.setImageResourceId(R.drawable.ic_share);
                    optionsArrayList.add(isbnShareOption);
                    break;
                // Any other format code is shown as plain text from the content key but gets no
                // options, so the grid stays empty.
                default:
                    encodeDataType = getResources().getString(R.string.result_text);
                    logoTypeImageView.setImageResource(R.drawable.text);
                    dataRecyclerView.setVisibility(View.GONE);

                    String textInfo = jsonObject.getString("content");
                    contentTextView.setText(textInfo);
                    dataArrayList.add(textInfo);
                    scanContent.append(textInfo);
                    break;
            }
            Utils.LOG("data len:" + dataArrayList.size());

        } catch (Exception e) {
            Utils.showToast(DecodeActivity.this, DecodeActivity.this.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Only a result opened with from equal to "SCAN" is stored, so opening a history entry does
     * not insert it again. The stored record holds the whole JSON string, typeOfContent as the
     * format, the display value and the same dateTimeString shown on screen.
     */
    private void insertScanResult() {
        try {
            if (from != null && from.equals("SCAN")) {
                scanData.setContent(scanJSONDataString);
                scanData.setDisplayValue(displayValue);
                scanData.setDataFormat(typeOfContent);
                scanData.setDateTime(dateTimeString);
                scanData.setFromType("SCAN");
                // The insert is asynchronous. Until onResponse runs, scanId keeps the value
                // initData gave it.
                appDatabase.insertScanDataResult(scanData, new MainThreadCallback<Long>() {
                    @Override
                    protected void onResponse(Long insertSuccess) {
                        Utils.LOG("onResponse insertStatusTypeDetails successCount:" + insertSuccess);
                        // The insert returns the new row id as a Long. It is unboxed, narrowed to
                        // int and kept so the delete menu item removes this row.
                        scanId = (int) (long) insertSuccess;
                    }
                });
            }
        } catch (Exception e) {
            // An exception while preparing the insert closes the screen and logs the error.
            finish();
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Formats the current time with the pattern EEE, d MMM yyyy, HH:mm in the default locale. This
     * string is both shown in the header and stored with a fresh scan.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
        Date date = Calendar.getInstance().getTime();
        return dateFormat.format(date);
    }

    /**
     * Pauses the banner with the activity. mAdView is null when ads are inactive.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        // Resumes the banner when the activity returns to the foreground, under the same null
        // check as onPause.
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Closes the database and drops the reference, then empties the ad container and destroys the
     * banner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appDatabase != null) {
            appDatabase.close();
            appDatabase = null;
        }
        if (adContainerView != null) {
            adContainerView.removeAllViews();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * A banner is created only when AdsManager.isAdmobActive, placed in the adView_decode
     * container through AdsManager. Otherwise mAdView and adContainerView stay null, which the
     * lifecycle methods check for. Exceptions are only printed.
     */
    public void setAds() {
        try {
            if (AdsManager.isAdmobActive) {
                // Admob
                adContainerView = findViewById(R.id.adView_decode);
                mAdView = new AdView(this);
                AdsManager.showAdmobBannerAd(this, adContainerView, mAdView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the press. When ads are off it finishes directly. Otherwise it hands over to
     * AdsManager.showInterestialAds and does not finish the activity itself in that branch. The
     * superclass back handling is not called. Any exception finishes the screen.
     */
    @Override
    public void onBackPressed() {
        AdsManager.updateUserClicks();
        try {
            if (!AdsManager.isAdmobActive) {
                finish();
                return;
            } else {
                AdsManager.showInterestialAds(this, true);
            }
        } catch (Exception e) {
            finish();
            Utils.LOG_EXCEPTION(e);
        }
    }

    private void sendEmail() {
        try {
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            String address = jsonObject.getString("address");
            String subject = jsonObject.getString("subject");
            String body = jsonObject.getString("body");

            if (address.isEmpty()) {
                address = "";
            }
            if (subject.isEmpty()) {
                subject = "";
            }
            if (body.isEmpty()) {
                body = "";
            }

            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setType("*/*");
            // EXTRA_EMAIL takes an array of recipients; here it holds the single scanned address.
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            Email.putExtra(Intent.EXTRA_SUBJECT, subject);
            Email.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Email);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Sends scanContent as the body with no recipient or subject. For text results that is the
     * bare text; for contact and other formats it would be the labelled lines.
     */
    private void sendEmailForText() {
        try {
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setType("*/*");
            Email.putExtra(Intent.EXTRA_TEXT, scanContent.toString());
            startActivity(Email);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }


    /**
     * The query is appended to the URL without encoding. The activity starts only when some app
     * resolves the intent; otherwise nothing happens and no message is shown.
     */
    private void search(String query) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/#q=" + query));
        if (searchIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(searchIntent);
        }
    }

    /**
     * Performs the same copy as copyToClipBoard, but shows the copied toast itself with a long
     * duration.
     */
    private void clipboard(boolean copy) {
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", scanContent));
        Utils.showToast(DecodeActivity.this, getResources().getString(R.string.copied), Toast.LENGTH_LONG);
    }

    /**
     * Shares the top-level rawValue of the first array element, not the data object, through a
     * chooser titled share_via. The waiting toast appears before parsing, and a parse failure is
     * followed by the error toast.
     */
    private void shareRawValue() {
        try {
            Utils.showToast(DecodeActivity.this, getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            String rawValue = jsonObj.getString("rawValue");
            Utils.LOG("rawValue: " + rawValue);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, rawValue);
            startActivity(Intent.createChooser(sharingIntent,
                    getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            Utils.showToast(DecodeActivity.this, DecodeActivity.this.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Shares the labelled scanContent as text/plain through a chooser with no title.
     */
    private void share(boolean rawValue) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, scanContent.toString());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * Opens the contact insert screen with the scanned email prefilled. It starts only when an app
     * resolves the intent.
     */
    private void addEmailContact() {
        try {
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            String address = jsonObject.getString("address");

            Intent addContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
            addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
            if (addContactIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(addContactIntent);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Launches ACTION_WEB_SEARCH with the whole scanContent as the query. For product and ISBN
     * results that is the bare code. A missing handler throws ActivityNotFoundException, which is
     * logged.
     */
    private void doWebSearch() {
        try {
            Utils.LOG("doWebSearch: " + scanContent);
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, scanContent.toString());
            startActivity(intent);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * The ISBN is appended directly to the query prefix. For an ISBN result, scanContent is exactly
     * the ISBN.
     */
    private void doBookSearch() {
        try {
            Utils.LOG("doBookSearch: " + scanContent);
            String vid = "https://books.google.com/books?vid=isbn";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vid + scanContent));
            startActivity(intent);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Prefills the contact insert screen with the data object's number key, which is the same
     * value a phone result displays.
     */
    private void addTelphoneContact() {
        try {
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            String number = jsonObject.getString("number");

            Intent addContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
            addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            if (addContactIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(addContactIntent);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * For a phone result, scanContent is exactly the number, so it can be used directly in the
     * tel: URI.
     */
    private void doCall() {
        try {
            Utils.LOG("doCall: " + scanContent);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + scanContent));
            startActivity(intent);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }

    }

    /**
     * Reads phoneNumber from the JSON because the SMS scanContent holds labelled lines. An empty
     * number gives a bare tel: URI and an empty dialer.
     */
    private void doCallFromSMS() {
        try {
            Utils.LOG("doCallFromSMS: " + scanContent);
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            String phoneNumber = jsonObject.getString("phoneNumber");

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }

    }

    /**
     * Opens an SMS composer addressed through the smsto: URI, with the scanned message passed as
     * sms_body.
     */
    private void sendSms() {
        try {
            Utils.LOG("sendSms: " + scanContent);
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            String phoneNumber = jsonObject.getString("phoneNumber");
            String message = jsonObject.getString("message");

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + phoneNumber));
            if (message != null) {
                intent.putExtra("sms_body", message);
            }
            startActivity(intent);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * smsto: with no number lets the user choose a recipient. The bare text from scanContent
     * becomes the body.
     */
    private void doSmsFromText() {
        try {
            Utils.LOG("doSmsFromText: " + scanContent);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:"));
            intent.putExtra("sms_body", scanContent.toString());
            startActivity(intent);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }

    }

    /**
     * Takes the text before the first '\n' in scanContent. For a URL result that is the whole URL;
     * for a geo result it is the maps link that getQRCodeInfo put first.
     */
    private void openBrowser() {
        try {
            Utils.LOG("openBrowser: " + scanContent);
            String url = scanContent.toString().split("\n")[0];
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);

            Uri uri = Uri.parse(url);
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                uri = Uri.parse("http://" + url);
            }
            browserIntent.setData(uri);

            startActivity(browserIntent);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }

    }

    /**
     * Adds the network built from the JSON fields, then disconnects, enables the new network and
     * reconnects. addNetwork returns -1 when the configuration is rejected, which shows the error
     * toast. The success toast depends only on enableNetwork, not on whether reconnect succeeds.
     */
    private void connectWifi() {
        try {
            Utils.LOG("connectWifi: " + scanContent);
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            String ssid = jsonObject.getString("ssid");
            String password = jsonObject.getString("password");
            String securityType = jsonObject.getString("encryptionType");

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // BarcodeUtils.getWifiType turns the encryptionType string into the int that
            // createWifiConfig compares with the Barcode.WiFi constants.
            int netWorkId = wifiManager.addNetwork(createWifiConfig(ssid, password, BarcodeUtils.getWifiType(securityType)));
            Utils.LOG("connectWifi: " + netWorkId);
            if (netWorkId != -1) {
                wifiManager.disconnect();
                // Passing true asks the system to disable the other configured networks, so the
                // device tries this one.
                boolean enableSuccess = wifiManager.enableNetwork(netWorkId, true);
                Utils.LOG("connectWifi enableSuccess: " + enableSuccess);
                wifiManager.reconnect();
                if (enableSuccess) {
                    Utils.showToast(DecodeActivity.this, getResources().getString(R.string.wifi_connection_sucess), Toast.LENGTH_LONG);
                }
            } else {
                Utils.showToast(DecodeActivity.this, getResources().getString(R.string.wifi_connection_error), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }

    }

    /**
     * Starts navigation to "latitude,longitude" with the google.navigation: scheme, restricted to
     * the Maps app package. When that app is absent, startActivity throws and the exception is
     * only logged.
     */
    private void getDirections() {
        try {
            Utils.LOG("openLocation: " + scanContent);
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            String latitude = jsonObject.getString("latitude");
            String longitude = jsonObject.getString("longitude");
            String latLng = latitude + "," + longitude;
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latLng);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }

    }

    /**
     * Opens the calendar insert screen prefilled from the data object. startTimeStamp and
     * endTimeStamp go through new Long, which parses decimal text. A missing key or a non-numeric
     * value throws, the catch logs it, and no screen opens.
     */
    private void addToCalender() {
        try {
            Utils.LOG("addToCalender: " + scanContent);
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            String eventDescription = jsonObject.getString("eventDescription");
            String location = jsonObject.getString("location");
            String organizer = jsonObject.getString("organizer");
            String status = jsonObject.getString("status");
            String summary = jsonObject.getString("summary");
            String startTimeStamp = jsonObject.getString("startTimeStamp");
            String endTimeStamp = jsonObject.getString("endTimeStamp");

            // The item/event MIME type with ACTION_INSERT targets the calendar app's new-event
            // screen.
            Intent insertCalendarIntent = new Intent(Intent.ACTION_INSERT);
            insertCalendarIntent.setType("vnd.android.cursor.item/event");
            if (location != null)
                insertCalendarIntent.putExtra(CalendarContract.Events.TITLE, summary);
            if (location != null)
                insertCalendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            if (eventDescription != null)
                insertCalendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, eventDescription);
            if (startTimeStamp != null)
                insertCalendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, new Long(startTimeStamp));
            if (endTimeStamp != null)
                insertCalendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, new Long(endTimeStamp));
            if (endTimeStamp != null)
                insertCalendarIntent.putExtra(CalendarContract.Events.ORGANIZER, organizer);
            if (endTimeStamp != null)
                insertCalendarIntent.putExtra(CalendarContract.Events.STATUS, status);
            startActivity(insertCalendarIntent);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Uses the event summary as the subject and the labelled scanContent as the body. It starts
     * only when an app resolves the intent.
     */
    private void sendEmailForCalenderEvent() {
        try {
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");

            String summary = jsonObject.getString("summary");

            Intent Email = new Intent(Intent.ACTION_SEND)
                    .setType("*/*")
                    .putExtra(Intent.EXTRA_SUBJECT, summary)
                    .putExtra(Intent.EXTRA_TEXT, scanContent.toString());
            if (Email.resolveActivity(getPackageManager()) != null) {
                startActivity(Email);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Parses the contact again and fills the insert screen: name and company always, then up to
     * three phones and three emails in array order with empty entries skipped, and only the first
     * address line. Example: phones "1", "", "2", "3", "4" give primary 1, secondary 2 and
     * tertiary 3, and "4" is dropped.
     */
    private void addFullContactInfo() {
        try {
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            String name = jsonObject.getString("name");
            String organization = jsonObject.getString("organization");
            JSONArray contactInfoaddressesItem = jsonObject.getJSONArray("addresses");
            JSONArray contactInfophonesItem = jsonObject.getJSONArray("phones");
            JSONArray contactInfoemailsItem = jsonObject.getJSONArray("emails");
            // i is shared by the three loops, and each loop resets it to 0.
            int i;
            List<String> addressLines = new ArrayList<>();
            List<String> phoneNumbers = new ArrayList<>();
            List<String> emailAddresses = new ArrayList<>();

            if (contactInfophonesItem.length() > 0) {
                int phonessize = contactInfophonesItem.length();
                for (i = 0; i < phonessize; i++) {
                    JSONObject phonesObject = contactInfophonesItem.getJSONObject(i);
                    String phoneNumber = phonesObject.getString("number");
                    if (!phoneNumber.isEmpty()) {
                        phoneNumbers.add(phoneNumber);
                    }
                }

            }

            if (contactInfoaddressesItem.length() > 0) {
                int addresssize = contactInfoaddressesItem.length();
                for (i = 0; i < addresssize; i++) {
                    JSONObject addressesObject = contactInfoaddressesItem.getJSONObject(i);
                    String addressLine = addressesObject.getString("addressLine");
                    if (!addressLine.isEmpty()) {
                        addressLines.add(addressLine);
                    }
                }

            }

            if (contactInfoemailsItem.length() > 0) {
                int emailssize = contactInfoemailsItem.length();
                for (i = 0; i < emailssize; i++) {
                    JSONObject emailsobject = contactInfoemailsItem.getJSONObject(i);
                    String emailaddress = emailsobject.getString("address");
                    if (!emailaddress.isEmpty()) {
                        emailAddresses.add(emailaddress);
                    }
                }

            }

            Intent addContact = new Intent(ContactsContract.Intents.Insert.ACTION);
            addContact.setType(ContactsContract.Contacts.CONTENT_TYPE);

            addContact.putExtra(ContactsContract.Intents.Insert.NAME, name);
            addContact.putExtra(ContactsContract.Intents.Insert.COMPANY, organization);

            if (!phoneNumbers.isEmpty()) {
                addContact.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumbers.get(0));
                if (phoneNumbers.size() > 1) {
                    addContact.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phoneNumbers.get(1));

                }
                if (phoneNumbers.size() > 2) {
                    addContact.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phoneNumbers.get(2));

                }
            }
            if (!emailAddresses.isEmpty()) {
                addContact.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddresses.get(0));
                if (emailAddresses.size() > 1) {
                    addContact.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emailAddresses.get(1));
                }
                if (emailAddresses.size() > 2) {
                    addContact.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, emailAddresses.get(2));
                }
            }
            if (addressLines.size() > 0) {
                addContact.putExtra(ContactsContract.Intents.Insert.POSTAL, addressLines.get(0));
            }
            // No resolveActivity check here. A missing handler throws ActivityNotFoundException,
            // which the catch logs.
            startActivity(addContact);
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Dials the first non-empty number. An empty phones array shows phone_not_found. When the
     * array has entries but every number is empty, get(0) throws, and the catch only logs it.
     */
    private void doCallForContactInfo() {
        try {
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            JSONArray contactInfophonesItem = jsonObject.getJSONArray("phones");
            List<String> phoneNum = new ArrayList<>();
            if (contactInfophonesItem.length() > 0) {
                int phonessize = contactInfophonesItem.length();
                for (int i = 0; i < phonessize; i++) {
                    JSONObject phonesObject = contactInfophonesItem.getJSONObject(i);
                    String phoneNumber = phonesObject.getString("number");
                    if (!phoneNumber.isEmpty()) {
                        phoneNum.add(phoneNumber);
                    }
                }
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNum.get(0)));
                startActivity(intent);
            } else {
                Utils.showToast(DecodeActivity.this, getResources().getString(R.string.phone_not_found), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Addresses the first non-empty email. The mailto: selector limits the chooser to email apps,
     * while the ACTION_SEND intent carries the recipient. An empty emails array shows
     * email_notFound.
     */
    private void sendEmailForContactInfo() {
        try {
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            JSONArray contactInfoemailsItem = jsonObject.getJSONArray("emails");
            List<String> emailAddres = new ArrayList<>();
            if (contactInfoemailsItem.length() > 0) {
                int emailsize = contactInfoemailsItem.length();
                for (int i = 0; i < emailsize; i++) {
                    JSONObject emailsObject = contactInfoemailsItem.getJSONObject(i);
                    String emailAddress = emailsObject.getString("address");
                    if (!emailAddress.isEmpty()) {
                        emailAddres.add(emailAddress);
                    }
                }
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(Uri.parse("mailto:"));
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddres.get(0)});
                emailIntent.setSelector(selectorIntent);
                startActivity(Intent.createChooser(emailIntent, "Send email..."));

            } else {
                Utils.showToast(DecodeActivity.this, getResources().getString(R.string.email_notFound), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Searches the first non-empty address line on the maps web URL with spaces turned into '+';
     * for example "12 Main St" becomes "12+Main+St". An empty addresses array does nothing and
     * shows no message.
     */
    private void openMapForContactInfo() {
        try {
            JSONArray jsonArray = new JSONArray(scanJSONDataString);
            JSONObject jsonObj = jsonArray.getJSONObject(0);
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            JSONArray contactInfoaddressesItem = jsonObject.getJSONArray("addresses");
            List<String> address = new ArrayList<>();

            if (contactInfoaddressesItem.length() > 0) {
                int size = contactInfoaddressesItem.length();
                for (int i = 0; i < size; i++) {
                    JSONObject addressObject = contactInfoaddressesItem.getJSONObject(i);
                    String addressLine = addressObject.getString("addressLine");
                    if (!addressLine.isEmpty()) {
                        address.add(addressLine);
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.google.com/maps/search/?api=1&map_action=map&query=" + address.get(0).replaceAll(" ", "+")));
                startActivity(intent);
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
    }

    /**
     * Builds a configuration for addNetwork. The type is Barcode.WiFi.OPEN, WEP or WPA, and any
     * other type leaves only the SSID set. If a step throws, the exception is logged and the partly
     * filled config is still returned.
     */
    private WifiConfiguration createWifiConfig(String ssid, String password,
                                               int type) {
        // A fresh configuration. Its bit sets are cleared below so that each branch sets only the
        // algorithms, ciphers and protocols it needs.
        WifiConfiguration config = new WifiConfiguration();
        try {
            config.allowedAuthAlgorithms.clear();
            config.allowedGroupCiphers.clear();
            config.allowedKeyManagement.clear();
            config.allowedPairwiseCiphers.clear();
            config.allowedProtocols.clear();
            // WifiManager expects the SSID in double quotes: an ssid of Home becomes "Home",
            // quotes included.
            config.SSID = String.format("\"%s\"", ssid);

            if (type == Barcode.WiFi.OPEN) {
                Utils.LOG("createWifiConfig: OPEN");
                // Open networks use no key management and an empty first WEP key at transmit index
                // 0.
                config.wepKeys[0] = "";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;
            } else if (type == Barcode.WiFi.WEP) {
                Utils.LOG("createWifiConfig: WEP");
                config.hiddenSSID = true;
                // The WEP key is quoted like the SSID, which marks it as ASCII text rather than
                // hex digits.
                config.wepKeys[0] = String.format("\"%s\"", password);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;
            } else if (type == Barcode.WiFi.WPA) {
                Utils.LOG("createWifiConfig: WPA");
                // The pre-shared key is quoted, so the password is taken as an ASCII passphrase.
                config.preSharedKey = String.format("\"%s\"", password);
                config.hiddenSSID = true;
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                // WPA_PSK key management is combined with TKIP and CCMP ciphers for both group and
                // pairwise, and the WPA protocol is set below.
                config.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.status = WifiConfiguration.Status.ENABLED;
            }
        } catch (Exception e) {
            Utils.LOG_EXCEPTION(e);
        }
        return config;
    }
}
