/*
 * Hosts the library's three sections (search, borrows and booking) in a ViewPager that the user
 * switches only through three radio buttons. Each section's listener is handed to
 * LibraryPagerAdapter and forwards its event unchanged to this fragment's LibraryStartListener, so
 * the host activity handles all navigation out of the sections. The pages live in the child
 * fragment manager, which nests them inside this fragment.
 */
package com.velsatro.vmobile.ui.fragment.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.library.LibrarySearchResponse;
import com.velsatro.vmobile.api.to.library.TitleDetails;
import com.velsatro.vmobile.ui.adapter.library.LibraryPagerAdapter;
import com.velsatro.vmobile.ui.fragment.FragmentBase;

import java.util.List;
import java.util.Observable;

public class LibraryStart extends FragmentBase {

    /**
     * Set only by newInstance, not kept in the Bundle; the forwarding callbacks call it without a
     * null check.
     */
    public LibraryStartListener listener;
    private ContextResponse.EducationalContext educationalContext;

    // UI Components
    private ViewPager viewPager;
    private RadioButton buttonSearch;
    private RadioButton buttonBorrows;
    private RadioButton buttonBooking;

    public static Fragment newInstance(Context context, LibraryStartListener listener){
        Bundle params = new Bundle();
        LibraryStart libraryStart = (LibraryStart) Fragment.instantiate(context,
                LibraryStart.class.getName(), params);
        libraryStart.listener = listener;
        return libraryStart;
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_start, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_library_options_content);
        // A limit of 3 exceeds the two neighbours that any of the three pages can have, so all
        // section fragments stay alive while switching.
        viewPager.setOffscreenPageLimit(3);

        LibraryPagerAdapter pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager(),
                getContext(),
                new LibrarySearch.LibrarySearchListener() {
                    @Override
                    public void onSeeResultsClick(LibrarySearchResponse librarySearchResponse) {
                        // Search results, borrow details and booking details each map to their own
                        // host method, so the host can tell which section an event came from.
                        listener.displaySearchResults(librarySearchResponse);
                    }
                },
                new LibraryBorrows.LibraryBorrowsListener() {
                    @Override
                    public void onSeeItemClick(List<TitleDetails> candidates) {
                        listener.displayBorrowItemDetail(candidates);
                    }
                },
                new LibraryBooking.LibraryBookingListener() {
                    @Override
                    public void onSeeItemClick(List<TitleDetails> candidates) {
                        listener.displayBookingItemDetail(candidates);
                    }
                });
        viewPager.setAdapter(pagerAdapter);

        // Swallow touches so pages change only through the radio buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        buttonSearch = (RadioButton) view.findViewById(R.id.buttonSearch);
        buttonBorrows = (RadioButton) view.findViewById(R.id.buttonBorrow);
        buttonBooking = (RadioButton) view.findViewById(R.id.buttonBooking);
        // Search is checked up front to match the pager's starting page 0.
        buttonSearch.setChecked(true);

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Indices 0, 1 and 2 must match the page order of LibraryPagerAdapter, or a button
                // shows the wrong section. Setting the page in code still works while the pager
                // swallows touches.
                viewPager.setCurrentItem(0, true);
            }
        });
        buttonBorrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, true);
            }
        });
        buttonBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2, true);
            }
        });
        return view;
    }

    @Override
    public void onBackPressed() {

    }


    /**
     * Implemented by the host activity to open the right screen for each section's outcome.
     */
    public interface LibraryStartListener {
        void displaySearchResults(LibrarySearchResponse librarySearchResponse);
        void displayBorrowItemDetail(List<TitleDetails> candidates);
        void displayBookingItemDetail(List<TitleDetails> candidates);
    }
}
