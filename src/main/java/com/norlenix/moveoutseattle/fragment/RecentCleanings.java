/*
 * Shows the user's upcoming and past bookings as two lists of dates, read from the booking list
 * cached on the User singleton. Each start asks the server for the bookings; on a reply with a
 * "bookingList" array the cache is replaced, saved and both lists redrawn. callGetBooking holds
 * the request in flight; both callbacks set it back to null, and onDetach cancels it. Tapping a
 * row opens the details of the booking at that position.
 */
package com.norlenix.moveoutseattle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.Booking;
import com.norlenix.moveoutseattle.model.User;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class RecentCleanings extends Fragment {

    ListView listViewComing;
    ListView listViewLast;
    ProgressBar progressBar;
    Call<JsonObject> callGetBooking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.f_recent_cleanings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listViewComing = view.findViewById(R.id.listViewComing);
        listViewLast = view.findViewById(R.id.listViewLast);
        progressBar = view.findViewById(R.id.progressBar);

        updateLists();

        MainActivity.getInstance().setHeader(true, false, false, getResources().getString(R.string.recent_cleanings), null, null, null);
    }

    private void updateLists() {
        // Rows are added in list order, so a row's position is also the booking's index in this
        // final list, which the click listener reads.
        final List<Booking> listBookingComing = User.getInstance().getBookingList().getComingList();
        List<String> listItemsComing = new ArrayList<>();

        for (int i = 0; i < listBookingComing.size(); i++) {
            listItemsComing.add(listBookingComing.get(i).getDateString());
        }

        ArrayAdapter<String> adapterComing = new ArrayAdapter<>(getContext(), R.layout.item_recent_cleaning, listItemsComing);
        listViewComing.setAdapter(adapterComing);
        listViewComing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MainActivity.getInstance().showOrderDetailsFragment(User.getInstance(), listBookingComing.get(position));
            }
        });

        // The past bookings use the same row-to-index mapping as the coming list.
        final List<Booking> listBookingLast = User.getInstance().getBookingList().getLastList();
        List<String> listItemsLast = new ArrayList<>();

        for (int i = 0; i < listBookingLast.size(); i++) {
            listItemsLast.add(listBookingLast.get(i).getDateString());
        }

        ArrayAdapter<String> adapterLast = new ArrayAdapter<>(getContext(), R.layout.item_recent_cleaning, listItemsLast);
        listViewLast.setAdapter(adapterLast);
        listViewLast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MainActivity.getInstance().showOrderDetailsFragment(User.getInstance(), listBookingLast.get(position));
            }
        });
    }

    /**
     * Cancels a fetch still running when the fragment leaves; the field is null if none is
     * pending.
     */
    @Override
    public void onDetach() {

        if (callGetBooking != null) {
            Log.i("TAG", "RecentCleanings onDetach --cancel callGetBooking");
            callGetBooking.cancel();
        } else {
            Log.i("TAG", "RecentCleanings onDetach --callGetBooking is null");
        }

        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen always fetches again, unless the
        // last fetch is still on its way: one call at a time, the one onDetach cancels.
        progressBar.setVisibility(View.VISIBLE);
        if (callGetBooking == null) callGetBooking = Api.getInstance().getBooking(getContext(), new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject jsonObject) {

                // Cleared first, so the next onStart can start a new fetch.
                callGetBooking = null;
                progressBar.setVisibility(View.GONE);
                Log.i("TAG", "RecentCleanings --" + jsonObject.toString());

                // A reply without a "bookingList" array leaves the cache and the lists as they
                // were. The cache is saved before the lists are redrawn from it.
                if (jsonObject.has("bookingList")) {
                    if (jsonObject.get("bookingList").isJsonArray()) {
                        User.getInstance().getBookingList().setDataFromJson(jsonObject.get("bookingList").getAsJsonArray());
                        User.getInstance().save(getContext());
                        updateLists();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // On failure the lists keep showing the cached bookings.
                callGetBooking = null;
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
