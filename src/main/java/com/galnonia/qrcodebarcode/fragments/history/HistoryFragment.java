/*
 * Lists saved scans from AppDatabase in a RecyclerView and opens DecodeActivity for the tapped
 * item. onCreateView sets up the toolbar, preferences and list and opens the database, which stays
 * open until onDestroyView. Each onResume resets the list and queries getAllScanData; its callback
 * stores the result and calls setRecyclerAdapter, so the list is rebuilt every time the fragment
 * resumes. The preference KEY_FULL_SCREEN_MODE_TOAST controls a hint toast that shows after
 * non-empty loads until an item has been opened.
 */
package com.galnonia.qrcodebarcode.fragments.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.qrcodebarcode.R;
import com.galnonia.qrcodebarcode.activities.DecodeActivity;
import com.galnonia.qrcodebarcode.adapters.ItemClickListenerDashbaord;
import com.galnonia.qrcodebarcode.adapters.RecyclerViewHistoryListAdapter;
import com.galnonia.qrcodebarcode.db.AppDatabase;
import com.galnonia.qrcodebarcode.db.callbacks.MainThreadCallback;
import com.galnonia.qrcodebarcode.model.ScanData;
import com.galnonia.qrcodebarcode.utils.BarcodeUtils;
import com.galnonia.qrcodebarcode.utils.SharedPreferenceUtils;
import com.galnonia.qrcodebarcode.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    private HistoryViewModel historyViewModel;

    /**
     * Replaced with an empty list on each resume, then with the query result.
     */
    List<ScanData> dataArrayList;
    RecyclerView recyclerView = null;
    RecyclerViewHistoryListAdapter recyclerViewHistoryListAdapter = null;

    private LinearLayout emptyLinearLayout = null;
    public AppDatabase appDatabase;
    SharedPreferenceUtils sharedPreferenceUtils = null;
    boolean isFullScreenModeToast = false;

    private FirebaseAnalytics firebaseAnalytics;
    private String className = getClass().getSimpleName();

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Scoped to this fragment, so the same instance survives configuration changes.
        historyViewModel =
                ViewModelProviders.of(this).get(HistoryViewModel.class);
        View root = inflater.inflate(R.layout.fragment_history, container, false);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.header_title_history));

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Utils.logAnalytics(firebaseAnalytics,className, "EVENT", "ACTIVE_VIEW",className);

        AppCompatImageView rateButton = getActivity().findViewById(R.id.button_rate_id);
        rateButton.setVisibility(View.GONE);

        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(getActivity().getApplicationContext());
        // Read only here, on each view creation. A later tap stores true in preferences, but this
        // field keeps its value until the view is created again.
        isFullScreenModeToast = sharedPreferenceUtils.getBoolanValue("KEY_FULL_SCREEN_MODE_TOAST", false);

        recyclerView = root.findViewById(R.id.recycler_history_list_view);
        // Tells RecyclerView that content changes do not alter its own size, which lets it skip
        // relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyLinearLayout = root.findViewById(R.id.empty_list_layout_id);
        // Opened for this view and closed in onDestroyView.
        appDatabase = new AppDatabase(getActivity().getApplicationContext());

        return root;
    }

    private void getScanHistoryData()
    {
        try{

            // The result arrives in onResponse, which stores it and rebuilds the adapter.
            // setRecyclerAdapter has its own try, so errors while building the list are reported
            // there.
            appDatabase.getAllScanData(new MainThreadCallback<ArrayList<ScanData>>() {
                @Override
                protected void onResponse(ArrayList<ScanData> result) {

                    Utils.LOG("onResponse :"+result.size());
                    dataArrayList = result;
                    setRecyclerAdapter();
                }
            });



        } catch (Exception e) {

            Utils.showToast(getActivity(),getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);

        }
    }

    public void setRecyclerAdapter() {
        try {

            // An empty list shows the placeholder and drops the adapter of an earlier load.
            if (dataArrayList.size() == 0) {
                emptyLinearLayout.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(null);
            } else {
                emptyLinearLayout.setVisibility(View.GONE);

                // A fresh adapter is built for each load from the current list.
                recyclerViewHistoryListAdapter = new RecyclerViewHistoryListAdapter(getActivity(), dataArrayList);
                recyclerView.setAdapter(recyclerViewHistoryListAdapter);

                recyclerViewHistoryListAdapter.setClickListener(new ItemClickListenerDashbaord() {
                    @Override
                    public void onClick(View view, int position, Object object) {

                        Utils.LOG("Click Position+++++++: " + position);
                        Utils.vibrate(getActivity());


                        // The adapter hands back the item as an Object; a null item shows an error
                        // toast instead of opening the detail screen.
                        ScanData data = (ScanData) object;
                        if(data!=null)
                        {
                            Intent intent = new Intent(getActivity(), DecodeActivity.class);
                            // The extras copy the item's fields, and "from" marks that the screen
                            // was opened from history.
                            intent.putExtra("id", data.getId());
                            intent.putExtra("content", data.getContent());
                            intent.putExtra("type", data.getDataFormat());
                            intent.putExtra("displayValue", data.getDisplayValue());
                            intent.putExtra("dateTime", data.getDateTime());
                            intent.putExtra("from", "HISTORY");
                            startActivity(intent);

                            // Writes the preference only while the cached field is false; the
                            // field itself is not changed here.
                            if (isFullScreenModeToast == false) {
                                sharedPreferenceUtils.setValue("KEY_FULL_SCREEN_MODE_TOAST", true);
                            }

                            // getBarcodeDisplayType maps the data format to a string resource id,
                            // which is resolved to text for the analytics value.
                            int type = BarcodeUtils.getBarcodeDisplayType(data.getDataFormat());
                            String formatType = getResources().getString(type);

                            if (null != formatType) {
                                Utils.logAnalytics(firebaseAnalytics,className, "EVENT", "HISTORY_VIEW_ITEM_TAP",formatType);
                            }

                            Utils.LOG("formatType: "+formatType);



                        }else{
                            Utils.showToast(getActivity(),getString(R.string.error_msg), Toast.LENGTH_SHORT);
                        }


                    }

                });

                // Shown after every non-empty load while the cached flag is false.
                if (isFullScreenModeToast == false) {

                    if (dataArrayList != null && dataArrayList.size() > 0) {
                        Utils.showToast(getActivity(), getResources().getString(R.string.fullScreen_mode_toast), Toast.LENGTH_LONG);
                    }
                }

            }

        }catch (Exception e) {

            Utils.showToast(getActivity(),getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            Utils.LOG_EXCEPTION(e);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.LOG("onResume HistoryFragment+++ ");

        // Resuming, for example on return from DecodeActivity, reloads from the database so edits
        // or deletions appear.
        dataArrayList = new ArrayList<>();
        getScanHistoryData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the database opened in onCreateView and clears the reference. The next
        // onCreateView opens a new one before onResume queries it.
        if (null != appDatabase) {
            appDatabase.close();
            appDatabase = null;
        }
    }
}
